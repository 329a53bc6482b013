/*
 * Draws text with inline '#' markup into a clipped box, either split into pages or scrolled, and
 * also draws outlined strings, digits cut from an image strip, and triangular arrows. Each text
 * block has a row in pageStates, chosen by strID, made of nine shorts addressed by the *_INDEX
 * constants. init must run before any state method. drawString and drawMoveString rebuild the row
 * and page counts on every frame from drawFormattedText's line count. The paging methods then move
 * NOW_ROW and NOW_PAGE using the counts from the last draw.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PagedText
{
   /**
    * Default font for drawFormattedText; init replaces it.
    */
   private static Font font   = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   /**
    * Null until init runs and again after release; every strID-based method indexes it, so init
    * must come first.
    */
   private static short[][] pageStates;
   //声明索引
   private static final byte MAX_ROW_INDEX= 0;  //最大行数索引
   private static final byte NOW_ROW_INDEX= 1;  //当前行数索引
   private static final byte PAGE_ROW_INDEX= 2; //每页行数索引
   private static final byte MAX_PAGE_INDEX= 3; //最大页数索引
   private static final byte NOW_PAGE_INDEX= 4; //当前页数索引
   private static final byte COLOR_INDEX= 5;    //颜色索引
   private static final byte SAVED_COLOR_INDEX= 6;//原色索引
   private static final byte COUNTER_INDEX= 7;    //计数索引
   private static final byte OFFSET_INDEX= 8;     //移动索引
 //---------------------------------------------------------------------------------------
   //声明sumStr个游戏信息
   public static void init( byte SumStr,Font f )
   {
      // Each row holds one short per *_INDEX constant and starts all zero. SumStr is a byte, so at
      // most 127 rows.
      pageStates = new short[SumStr][9];//声明要操作的行的属性
      font = f;//初始化字集
   }
   //释放变量
   public static void release()
   {
      pageStates= null;
   }
   //重设状态
   public static void resetState( int strID)
   {
   	// checkIndex returns true for an out-of-range strID, so true means return without doing
   	// anything.
   	if( checkIndex(strID,"InitStrData") )
   	   return;
      for( int i=0; i < pageStates[strID].length;i++)
      {
         pageStates[strID][i]=0;
      }
   }
   //重设全部状态
   public static void resetAll()
   {
      // Unlike the per-ID methods, this uses no checkIndex and simply zeroes every row.
      for( int l=0; l < pageStates.length; l++)
      for( int i=0; i < pageStates[l].length; i++)
      {
         pageStates[l][i]=0;
      }
   }
//---------------------------------------------------------------------------------------
   //得到最大行
   public static int getMaxRow( int  strID )
   {
   	if( checkIndex(strID,"GetMaxRow") )
   	   return 0;
   	return pageStates[strID][MAX_ROW_INDEX];
   }
   //得到当前行
   public static int getNowRow( int strID )
   {
   	if( checkIndex(strID,"GetNowRow") )
   	   return 0;
   	return pageStates[strID][NOW_ROW_INDEX];
   }
   //得到页的行数
   public static int getPageRow( int  strID )
   {
   	if( checkIndex(strID,"GetPageRow") )
   	   return 0;
   	return pageStates[strID][PAGE_ROW_INDEX];
   }
   //得到最大页数
   public static int getMaxPage( int  strID )
   {
   	if( checkIndex(strID,"GetMaxPage") )
   	   return 0;
   	return pageStates[strID][MAX_PAGE_INDEX];
   }
   //得到当前页数
   public static int getNowPage( int  strID )
   {
   	if( checkIndex(strID,"GetNowPage") )
   	   return 0;
   	return pageStates[strID][NOW_PAGE_INDEX];
   }
   //取得移动的位置
   public static int getOffset( int strID )
   {
   	if(checkIndex(strID,"GetOffset"))
   	  return 0;
   	return pageStates[strID][OFFSET_INDEX];
   }
//---------------------------------------------------------------------------------------
   //检查是否还有下一页
   public static boolean hasNextPage( int strID )
   {
   	if(checkIndex(strID,"isNextPage"))
   	  return false;

      // NOW_ROW is the first visible row. With PAGE_ROW 5 and MAX_ROW 12, row 0 gives 5<12 (true)
      // and row 10 gives 15<12 (false).
      if((pageStates[strID][NOW_ROW_INDEX]+pageStates[strID][PAGE_ROW_INDEX])<pageStates[strID][MAX_ROW_INDEX] )
         return true;
      return false;
   }
   //检查是否有上一页
   public static boolean hasPreviousPage( int strID )
   {
   	if(checkIndex(strID,"isPreviousPage"))
   	  return false;

      if( pageStates[strID][NOW_ROW_INDEX] > 0 )
         return true;
      return false;
   }
//---------------------------------------------------------------------------------------
   //下一页
   public static void nextPage( int  strID )
   {
   	if(checkIndex(strID,"NextPage"))
   	  return;

      // Past the last page this wraps to row 0 and page 1; page numbers count from 1.
      if((pageStates[strID][NOW_ROW_INDEX]+pageStates[strID][PAGE_ROW_INDEX])<pageStates[strID][MAX_ROW_INDEX] )
      {
         pageStates[strID][NOW_ROW_INDEX] += pageStates[strID][PAGE_ROW_INDEX];
         pageStates[strID][NOW_PAGE_INDEX]++;
         System.out.println("111111");
      }
      else
      {
         pageStates[strID][NOW_ROW_INDEX] = 0;
         pageStates[strID][NOW_PAGE_INDEX] = 1;
         System.out.println("222222");
      }

   }
   // 进入新的一页,如果进入新的一页成功在则返回false
   public static boolean advancePage( int strID )
   {

      // Same step as nextPage but with no index check and no wrap. The return value is inverted:
      // false when it moved, true when already on the last page.
      if((pageStates[strID][NOW_ROW_INDEX]+pageStates[strID][PAGE_ROW_INDEX])<pageStates[strID][MAX_ROW_INDEX] )
      {
         pageStates[strID][NOW_ROW_INDEX] += pageStates[strID][PAGE_ROW_INDEX];
         pageStates[strID][NOW_PAGE_INDEX]++;
         return false;
      }

      return true;
   }
   //上一页
   public static void previousPage( int  strID )
   {
   	if(checkIndex(strID,"PreviousPage"))
   	  return;
      // Moving back from the first page wraps to the last page.
      if( pageStates[strID][NOW_ROW_INDEX] > 0 )
      {
         pageStates[strID][NOW_ROW_INDEX] -= pageStates[strID][PAGE_ROW_INDEX];
         pageStates[strID][NOW_PAGE_INDEX]--;
      }
      else if( pageStates[strID][NOW_ROW_INDEX] == 0)
      {
         pageStates[strID][NOW_ROW_INDEX]= (short)(pageStates[strID][MAX_ROW_INDEX] / pageStates[strID][PAGE_ROW_INDEX] * pageStates[strID][PAGE_ROW_INDEX]);
         pageStates[strID][NOW_PAGE_INDEX]= pageStates[strID][MAX_PAGE_INDEX];
         if(pageStates[strID][MAX_ROW_INDEX] % pageStates[strID][PAGE_ROW_INDEX]==0 )
            pageStates[strID][NOW_ROW_INDEX] -= pageStates[strID][PAGE_ROW_INDEX];
      }
   }

   //画带翻页的文字 aY:为第1行时的y座标
   public static void drawString(int strID, Graphics g, String str,int aX,int aY,int w, int h, int lineH,int color,boolean pageFlag )
   {
   	if(checkIndex(strID,"DrawString"))
	   return;
   	// The clip hides rows shifted above aY and rows below the box, so only the current page shows.
   	g.setClip(aX,aY,w,h);
  	   // Shifting y up by NOW_ROW*lineH puts the current page's first row at aY. MAX_ROW is the
  	   // full line count, wraps included.
  	   pageStates[strID][MAX_ROW_INDEX] = (short)drawFormattedText(strID,g,str,aX,aY-pageStates[strID][NOW_ROW_INDEX]*lineH,w,h,lineH,color);
      pageStates[strID][PAGE_ROW_INDEX] = (short)(h / lineH);
      pageStates[strID][MAX_PAGE_INDEX] = (short)(pageStates[strID][MAX_ROW_INDEX] / pageStates[strID][PAGE_ROW_INDEX]);
      pageStates[strID][MAX_PAGE_INDEX]+= (pageStates[strID][MAX_ROW_INDEX] % pageStates[strID][PAGE_ROW_INDEX] != 0 ) ? 1:0;

      // The first draw lifts the zeroed page number to 1.
      pageStates[strID][NOW_PAGE_INDEX] = (pageStates[strID][NOW_PAGE_INDEX] <= 0 ) ? (short)1 : pageStates[strID][NOW_PAGE_INDEX];

      if( pageFlag && pageStates[strID][MAX_PAGE_INDEX] > 1 )
      {
         // Widens the clip to a fixed 240x320 area so the hint can appear 5 pixels below the box,
         // centred on it.
         g.setClip(0,0,240,320);
         g.drawString("↑ /↓ ",aX+(w>>1),aY+h+5,Graphics.TOP|Graphics.HCENTER);
      }
   }
   //画滚动的文字 aY:为第1行时的y座标
   //speed: 偏移速度
   //delayAddLoop: 间隔多少次循环后才开始移动图案
   public static void drawMoveString(int strID, Graphics g, String str,int aX,int aY,int w, int h, int lineH,int color,int speed,int delayAddLoop )
   {
      if(checkIndex(strID,"DrawMoveString"))
   	    return;
      g.setClip(aX,aY,w,h);

      // OFFSET moves the whole text vertically; it goes negative as the text scrolls up.
      pageStates[strID][MAX_ROW_INDEX] = (short)drawFormattedText(strID,g,str,aX,aY+pageStates[strID][OFFSET_INDEX],w,h,lineH,color);

      // COUNTER counts frames, so scrolling starts only after delayAddLoop calls.
      if( speed != 0 && pageStates[strID][COUNTER_INDEX] > delayAddLoop )
      {
         pageStates[strID][OFFSET_INDEX]+= (short)speed;

         // A negative speed scrolls up. Once the block of MAX_ROW*lineH pixels has fully left the
         // top, it restarts at h, below the box. For example, 3 rows of 14 gives 42, so an offset
         // of -43 resets to h.
         if(pageStates[strID][OFFSET_INDEX] <= 0 && abs(pageStates[strID][OFFSET_INDEX]) > pageStates[strID][MAX_ROW_INDEX]*lineH)
         {
            pageStates[strID][OFFSET_INDEX]= (short)h;
         }
         else if(pageStates[strID][OFFSET_INDEX] >= 0 && pageStates[strID][OFFSET_INDEX] > h)
         {
            pageStates[strID][OFFSET_INDEX]= (short)(-(pageStates[strID][MAX_ROW_INDEX]*lineH));
         }
      }
      pageStates[strID][COUNTER_INDEX]++;
   }
   //画描边字符串
   public static void drawOutlinedString( Graphics g, String str, int x, int y, int fontColor, int outlineColor, int flag)
   {
      // Draws the string at the four one-pixel neighbours in the outline colour first, so the main
      // draw sits on top.
      int[][] dire={{-1,0},{0,-1},
                    { 1,0},{0, 1}};

      g.setColor(outlineColor);
      for(int i=0; i< dire.length; i++)
         g.drawString(str, x+dire[i][0], y+dire[i][1], flag);

      g.setColor(fontColor);
      g.drawString(str, x, y, flag);
   }
   //画数字
   public static void drawNumber(Graphics g, Image img, int number, int fx, int fy,
                                 int cellW, int cellH, int position, boolean clearZero)
   {
      // img is a horizontal strip in which digit d sits at d*cellW. Each cell is clipped and the
      // strip is shifted left by temp*cellW to show that digit. Index i=0 is the units digit in
      // the rightmost cell, and each further cell moves one pixel left (the -i term).
      int pow = 1, i=0;
      byte temp = 0;

      for(i=0; i < position; i++)
      {
         // For example, number 305 with position 4 gives 5, 0, 3, and then 0 for i=3 because pow
         // 1000 > 305.
         temp = ((number >= pow) ? (byte)(number/pow % 10) : 0 );

         // When true, every position is drawn, so leading zeros appear. Otherwise only digits up
         // to the highest nonzero one are drawn, plus a single 0 when number is 0.
         if(clearZero)
         {
            g.setClip(fx+(position-1-i)*cellW-i, fy, cellW, cellH);
            g.drawImage(img, fx+(position-1-i)*cellW-temp*cellW-i, fy, 0);
         }
         else if(pow<=number || (number==0 && i==0) )
         {
            g.setClip(fx+(position-1-i)*cellW-i, fy, cellW, cellH);
            g.drawImage(img, fx+(position-1-i)*cellW-temp*cellW-i, fy, 0);
         }

         pow *= 10;
         temp = 0;
      }
   }
   //画带格式的字
   private static int drawFormattedText( int strID, Graphics g, String str, int x, int y,
                                         int w, int h, int lineH, int defaultFontColor )
   {
	  g.setFont( font );
      boolean underLineFlag = false, shadowFlag = false, deflag = false;
      // lineNum starts at 1, so even an empty string counts as one row.
      int offsetX = 0, lineNum = 1;

      int[] rgb= new int[] { 0xFF0000, 0x00FF00, 0x0000FF, 0x000000, 0xFFFF00, 0xFFFFFF};//红绿蓝黑黄白
      // Moves the blink palette index one step per call, cycling 0..5, so blinking text changes
      // colour each frame.
      pageStates[strID][COLOR_INDEX] = (++pageStates[strID][COLOR_INDEX] > rgb.length-1) ? (short)0: pageStates[strID][COLOR_INDEX];

      g.setColor(defaultFontColor);
      char[] temp = str.toCharArray();
      for( int i= 0; i<temp.length; i++)
      {
         // A '#' takes the next char as a code and both are consumed. An unknown code, or a '#' at
         // the very end, falls through and is drawn as an ordinary char.
         if(temp[i] == '#' && i+1 < temp.length){
         switch(temp[i+1])
         {
            case 'R': g.setColor(0xFF0000);i++; continue;//红
            case 'G': g.setColor(0x00FF00);i++; continue;//绿
            case 'B': g.setColor(0x0000FF);i++; continue;//蓝
            case 'K': g.setColor(0x000000);i++; continue;//黑
            case 'Y': g.setColor(0xFFFF00);i++; continue;//黄
            case 'W': g.setColor(0xFFFFFF);i++; continue;//白
            case 'u': underLineFlag = (underLineFlag==false)?true:false;i++; continue;//下画线
            // A forced line break counts toward the returned row total just as wrapping does.
            case 'r': offsetX= 0; y+= lineH; lineNum++;i++; continue ;//换行
            // Resets colour, underline and shadow. If blinking was on, the colour saved at '#b'
            // wins over the default colour.
            case 'n': g.setColor(defaultFontColor);underLineFlag= false;shadowFlag= false; if(deflag) g.setColor(pageStates[strID][SAVED_COLOR_INDEX]); deflag= false;i++; continue;//恢复
            // Turning blink on saves the current colour; turning it off restores it.
            case 'b': deflag= (deflag==false)?true:false; if(deflag) pageStates[strID][SAVED_COLOR_INDEX]= (short)g.getColor(); else g.setColor(pageStates[strID][SAVED_COLOR_INDEX]);i++; continue;//闪烁
            case 's': shadowFlag = (shadowFlag==false)?true:false;i++; continue;//阴影
         }
         }
         if(i > str.length()-1)
            break;

         // Wraps when the next char plus its 1-pixel gap would pass the right edge.
         if(x+offsetX+font.charWidth( temp[i] )+1 > x+w)
         { offsetX= 0; y+= lineH; lineNum++;}


         // While blinking, each char takes the palette colour, and that colour stays as the
         // current colour.
         if( deflag)
            g.setColor(rgb[pageStates[strID][COLOR_INDEX]]);
         if( shadowFlag )
            drawOutlinedString(g, String.valueOf(temp[i]), x+offsetX, y, g.getColor(), defaultFontColor, 0x00);
         g.drawString(   String.valueOf(temp[i]), x+offsetX, y, 0x00);
	     if(underLineFlag)
            g.drawLine(x+offsetX, y+lineH-1, x+offsetX+font.charWidth( str.charAt(i) ),y+lineH-1);

         offsetX+= font.charWidth( temp[i] )+1;

      }
      // The number of rows used. Callers store it as MAX_ROW.
      return lineNum;
   }
   //向上箭头 fx,fy为图案左上角座标
   public static void drawArrowUp(Graphics g, int fx, int fy, int colo, int cornerColo, int len)
   {
   	 // Row i runs from len-i to len+i, so the apex is at the top and the shape is 2*len+1 wide.
   	 // Each row's ends are in the corner colour, and the last row is drawn entirely in it, forming
   	 // the base. The clip is left set.
   	 g.setClip(fx,fy,len*2+1,len+1);
 	 for( int i=0; i<=len; i++)
 	 {
 	    g.setColor(colo   );
        g.drawLine(fx-i+len, fy+i, fx+i+len, fy+i);
        g.setColor(cornerColo);
        g.drawLine(fx-i+len, fy+i, fx-i+len, fy+i);
        g.drawLine(fx+i+len, fy+i, fx+i+len, fy+i);
        if(i == len)
         g.drawLine(fx-i+len, fy+i, fx+i+len, fy+i);
 	 }
   }
   //向下箭头 fx,fy为图案左上角座标
   public static void drawArrowDown(Graphics g, int fx, int fy, int colo, int cornerColo, int len)
   {
   	 g.setClip(fx,fy,len*2+1,len+1);
 	 for( int i=0; i<=len; i++)
 	 {
 	    g.setColor(colo   );
        // Row i is drawn at fy+len-i, so the widest row is at the top and the apex at the bottom.
        g.drawLine(fx-i+len, fy-i+len, fx+i+len, fy-i+len);
        g.setColor(cornerColo);
        g.drawLine(fx-i+len, fy-i+len, fx-i+len, fy-i+len);
        g.drawLine(fx+i+len, fy-i+len, fx+i+len, fy-i+len);
        if(i == len)
         g.drawLine(fx-i+len, fy-i+len, fx+i+len, fy-i+len);
 	 }
   }
   //向左箭头 fx,fy为图案左上角座标
   public static void drawArrowLeft(Graphics g, int fx, int fy, int colo, int cornerColo, int len)
   {
   	 g.setClip(fx,fy,len+1,len*2+1);
 	 for( int i=0; i<=len; i++)
 	 {
 	    g.setColor(colo   );
        // Column i spans len-i to len+i vertically, so the apex points left.
        g.drawLine(fx+i, fy+i+len, fx+i, fy-i+len);
        g.setColor(cornerColo);
        g.drawLine(fx+i, fy+i+len, fx+i, fy+i+len);
        g.drawLine(fx+i, fy-i+len, fx+i, fy-i+len);
        if(i == len)
         g.drawLine(fx+i, fy+i+len, fx+i, fy-i+len);
 	 }
   }
   //向右箭头 fx,fy为图案左上角座标
   public static void drawArrowRight(Graphics g, int fx, int fy, int colo, int cornerColo, int len)
   {
   	 g.setClip(fx,fy,len+1,len*2+1);
 	 for( int i=0; i<=len; i++)
 	 {
 	    g.setColor(colo );
        // Column i sits at fx+len-i, so the widest column is at the left and the apex points
        // right.
        g.drawLine(fx-i+len, fy+i+len, fx-i+len, fy-i+len);
        g.setColor(cornerColo);
        g.drawLine(fx-i+len, fy+i+len, fx-i+len, fy+i+len);
        g.drawLine(fx-i+len, fy-i+len, fx-i+len, fy-i+len);
        if(i == len)
         g.drawLine(fx-i+len, fy+i+len, fx-i+len, fy-i+len);
 	 }
   }

   private static boolean checkIndex( int aID , String methodName )
   {

      // Prints the caller's name and the bad ID, then returns true so the caller bails out.
      if( aID < 0 || aID > pageStates.length-1)
      {
          System.out.println("Error "+methodName+" aID:"+aID);
         return true;
      }
      return false;
   }

   private static int abs( int i )
   {
      return (i >= 0) ? i:-i;
   }
}
