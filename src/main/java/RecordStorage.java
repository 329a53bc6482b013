/*
 * Saves and restores 17 bytes of MainCanvas progress in the record store named by storeName. Bytes
 * 0–5 hold slotUnlocked and bytes 6–16 hold enteredDigits, each kept as its low 8 bits. save
 * replaces the whole store with one record, and load reads that record back into the same arrays.
 * The shared store field is closed through closeStore after use.
 */
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecordStorage
{
	MainCanvas game;
	RecordStore store = null;
	byte[] data;
	int i;

	public String storeName = "bc";

	public RecordStorage(MainCanvas game)
	{
		this.game = game;
	}

	/**
	 * Opening with create set to true makes the store if it is absent, so a first call leaves an
	 * empty store behind. The result is true only when at least one record is present.
	 */
	public boolean exists()
	{
		boolean ans = false;
		try
		{
			store = RecordStore.openRecordStore(storeName, true);
			RecordEnumeration enumRs = store.enumerateRecords(null, null,
					false);
			if (enumRs.hasNextElement())
				ans = true;
			else
				ans = false;
			closeStore();
		} catch (RecordStoreException ex)
		{
		}
		return ans;
	}

	public void save()
	{

		// slotUnlocked needs at least 6 entries and enteredDigits at least 11, and the buffer must
		// reach 17 bytes, because the loop below writes indices 0 to 16. Values above 255 keep
		// only their low byte.
		data = new byte[game.slotUnlocked.length + game.enteredDigits.length];
		System.out.println("Store");
		try
		{

			for (int i = 0; i <= 16; i++)
			{
				if (i < 6)
				{
					data[i] = (byte) (0xFF & game.slotUnlocked[i]);
					System.out.println("Tiền gửi vào" + data[5]);
				} else
				{
					data[i] = (byte) (0xFF & game.enteredDigits[i - 6]);
				}
			}
			game.spareFlagG = false;
			// Deleting the whole store first leaves exactly one record after addRecord, which load
			// relies on when it reads the first enumerated record.
			if (exists())
			{
				delete();

				store = RecordStore.openRecordStore(storeName, true);
				store.addRecord(data, 0, data.length);
				closeStore();
			} else
			{
				store = RecordStore.openRecordStore(storeName, true);
				store.addRecord(data, 0, data.length);
				closeStore();
				data = null;
			}

		} catch (RecordStoreException ex)
		{
		}
	}

	/**
	 * Chuyển đổi dữ liệu từ recordstore.
	 * Tách dữ liệu từ recordstore ra thành dữ liệu cho từng slot. 
	 */
	public boolean load()
	{
		try
		{
			store = RecordStore.openRecordStore(storeName, true);

			if (store.getNumRecords() == 0)
			{
				closeStore();
				return false;
			}
			data = new byte[17];
			RecordEnumeration enumRs = store.enumerateRecords(null, null, false);
			int i = enumRs.nextRecordId();
			data = store.getRecord(i);		
			for (int il = 0; il <= 16; il++)
			{
				if (il < 6)
				{
					game.slotUnlocked[il] = (data[il] & 0xFF);
					System.out.println("Hủy bỏ các đầu tiên" + il + "Giá trị:" + data[il]);

				} else
				{
					game.enteredDigits[il - 6] = (data[il] & 0xFF);
				}
			}
			System.out.println("Chiều dài:" + data.length);
			data = null;	
			closeStore();
		} catch (RecordStoreException ex)
		{
			System.out.println("11");
			closeStore();
			return false;
		} 
		return true;
	}

	public void delete()
	{
		try
		{
			RecordStore.deleteRecordStore(storeName);
		} catch (RecordStoreException ex)
		{
		}
	}

	public void closeStore()
	{
		try
		{
			if (store != null)
			{
				store.closeRecordStore();
			}
		} catch (RecordStoreException ex)
		{
		}
	}

}
