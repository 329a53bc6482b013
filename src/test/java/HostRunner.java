import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

// Runs a test class inside MicroEmulator, next to the game that its Headless runner started: the
// class is loaded by the MIDlet's class loader, so it sees the same GameMidlet and resources.
public class HostRunner extends BlockJUnit4ClassRunner {
    // JUnit's classes that the tests name, shared with the runner rather than loaded again
    private static final String[] SHARED = {"org.junit.Test", "org.junit.Test$None", "org.junit.Before",
            "org.junit.Assert", "org.junit.runner.RunWith"};
    private static MIDlet midlet;

    public HostRunner(Class<?> testClass) throws InitializationError {
        // The class must be swapped for its host-loaded copy before JUnit reads its methods.
        super(loadInHost(testClass));
    }

    /**
     * Synchronized and guarded by the null check, so the emulator starts once for all test
     * classes.
     */
    private static synchronized Class<?> loadInHost(Class<?> testClass) throws InitializationError {
        try {
            if (midlet == null) {
                // Both game and test classes go on the MIDlet classpath, so tests load beside the
                // game.
                String path = new File("target/classes").getAbsolutePath() + File.pathSeparator
                        + new File("target/test-classes").getAbsolutePath();
                Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclasspath", path, "GameMidlet"});
                midlet = MIDletBridge.getCurrentMIDlet();
                MIDletClassLoader loader = (MIDletClassLoader) midlet.getClass().getClassLoader();
                for (int i = 0; i < SHARED.length; i++) {
                    // These names are left unrewritten, so the runner and the tests share one set
                    // of JUnit annotations and Assert.
                    loader.disableClassPreporcessing(SHARED[i]);
                }
                // The host-loaded GameTest is a separate class from any the runner's loader sees,
                // so its static is set through reflection.
                Field field = Class.forName("GameTest", true, loader).getDeclaredField("midlet");
                field.setAccessible(true);
                field.set(null, midlet);
            }
            return Class.forName(testClass.getName(), true, midlet.getClass().getClassLoader());
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }
}
