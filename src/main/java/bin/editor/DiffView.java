/*
 * Draws two texts side by side with a divider at the middle, comparing them index by index: both
 * characters at each index are drawn, green when equal and red otherwise. The extra tail of the
 * longer text is drawn in a muted red on its own side. onMeasure applies the same wrap rules as
 * drawDiff to compute the height, so the two must change together. All text uses one static
 * monospace paint sized at 12sp, and the height is only recomputed in onMeasure.
 */
package bin.editor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;

import com.yuewen.mt.R;

public final class DiffView extends View {
  private static final Paint paint;
  /**
   * Each row advances by lineHeight, the ceiling of the font's bottom minus its top.
   */
  private static final int lineHeight;
  private static final float baseline;
  /**
   * Any char above 128 is laid out at the width of a CJK glyph and every other char at the width
   * of a digit, giving just two widths.
   */
  private static final float cjkWidth;
  private static final float digitWidth;
  private static final Paint.FontMetrics fontMetrics;
  private float centerX;
  char[] leftChars = null;
  char[] rightChars = null;
  private int fgColor =
      this.getContext().getResources().getColor(R.color.fg);
  /**
   * The width of each half, (width - 1) / 2 - 4; for example, a width of 721 px gives 356.
   */
  private int columnWidth;

  static {
    paint = new Paint();
    paint.setTypeface(Typeface.MONOSPACE);
    paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
        Main.instance == null ? Resources.getSystem().getDisplayMetrics()
            : Main.instance.getResources().getDisplayMetrics()));
    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    fontMetrics = paint.getFontMetrics();
    baseline = -fontMetrics.top + fontMetrics.leading;
    lineHeight = (int) Math
        .ceil(fontMetrics.bottom - fontMetrics.top);
    cjkWidth = paint.measureText("国");
    digitWidth = paint.measureText("8");
  }

  public DiffView(Context context) {
    super(context);
  }

  private void drawDiff(char[] chars1,
      char[] chars2,
      Canvas canvas,
      float start1X,
      float start2X) {
    // Both columns share currentY and currentWidth, so paired characters wrap together and stay on
    // the same row.
    float currentY = baseline;
    float currentWidth = 0;
    int b1X = 0;
    // b1X is 0 here, so the first loop covers only the indices both arrays have, chars2 being the
    // shorter one.
    int b2X = b1X + chars2.length;
    int c = b1X;
    float startX = start1X;
    float startY = start2X;

    while (c < b2X) {
      // A pair is narrow only when both characters are; one wide character makes the step wide on
      // both sides, which keeps the columns aligned.
      float charWidth = isAsciiPair(chars1[c], chars2[c]) ?
          digitWidth :
          cjkWidth;
      currentWidth += charWidth;

      // Wraps when the new character would overflow the column, then starts the next row with that
      // character's width.
      if (currentWidth > columnWidth) {
        currentWidth = charWidth;
        currentY += lineHeight;
        startX = start1X;
        startY = start2X;
      }

      if (chars1[c] == chars2[c]) {
        paint.setColor(0xff00ff00);
      } else {
        paint.setColor(0xffff0000);
      }
      // One index serves both arrays because onDraw passes the longer text as chars1, with its
      // column start as start1X, whichever side it is on.
      canvas.drawText(chars1, c, 1, startX, currentY, paint);
      canvas.drawText(chars2, c, 1, startY, currentY, paint);
      startX += charWidth;
      startY += charWidth;
      c++;
    }

    // Characters of the longer text that have no counterpart continue on the same line.
    paint.setColor(0xffaa6666);
    // The second loop covers indices from chars2.length up to chars1.length and draws only in
    // chars1's column.
    b1X = chars2.length;
    b2X = b1X + (chars1.length - chars2.length);
    c = b1X;

    while (c < b2X) {
      float charWidth =
          isAscii(chars1[c]) ? digitWidth : cjkWidth;
      currentWidth += charWidth;

      if (currentWidth > columnWidth) {
        currentWidth = charWidth;
        currentY += lineHeight;
        startX = start1X;
      }

      canvas.drawText(chars1, c, 1, startX, currentY, paint);
      startX += charWidth;
      c++;
    }
  }

  private static boolean isAscii(char c) {
    return c <= 128;
  }

  private static boolean isAsciiPair(char ch1, char ch2) {
    return ch1 <= 128 && ch2 <= 128;
  }

  public final void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    paint.setColor(this.fgColor);
    // Two adjacent lines at centerX and centerX - 1 form the divider, starting 2 px from the top.
    canvas.drawLine(this.centerX, 2, this.centerX, this.getHeight(), paint);
    canvas.drawLine(
        this.centerX - 1,
        2,
        this.centerX - 1,
        this.getHeight(),
        paint);

    // When a column cannot hold one wide character, only the divider is drawn, which matches
    // onMeasure's single-line height.
    if (columnWidth < cjkWidth) return;

    // The longer text goes first so drawDiff can index it past the shorter one's end; on a tie the
    // right text is chars1 and the tail is empty.
    if (this.leftChars.length > this.rightChars.length) {
      this.drawDiff(
          this.leftChars,
          this.rightChars,
          canvas,
          3,
          this.centerX + 3);
    } else {
      this.drawDiff(
          this.rightChars,
          this.leftChars,
          canvas,
          this.centerX + 3,
          3);
    }

  }

  protected final void onMeasure(int widthMeasureSpec,
      int heightMeasureSpec) {
    final int width = MeasureSpec.getSize(widthMeasureSpec);
    // centerX is set only here, so onDraw relies on a measure pass having run.
    centerX = width / 2f;

    // Null arrays are replaced with empty ones so the length checks here and in onDraw work before
    // setTexts is called.
    if (this.leftChars == null) this.leftChars = new char[0];

    if (this.rightChars == null) this.rightChars = new char[0];

    this.columnWidth = (width - 1) / 2 - 4;

    // The height starts at one line even for empty texts.
    int height = lineHeight;

    if (columnWidth < cjkWidth) {
      setMeasuredDimension(width, height);
      return;
    }

    char[] shorter;
    char[] longer;

    if (this.leftChars.length > this.rightChars.length) {
      longer = this.leftChars;
      shorter = this.rightChars;
    } else {
      longer = this.rightChars;
      shorter = this.leftChars;
    }

    float currentWidth = 0;
    int b1X;
    int b2X;

    for (int i = 0, s = shorter.length;
         i < s;
         i++) {
      float charWidth = isAsciiPair(longer[i], shorter[i]) ?
          digitWidth :
          cjkWidth;
      currentWidth += charWidth;

      // Same wrap rule as drawDiff: each overflow adds one lineHeight. For example, with a digit
      // width of 7 and a 100 px column, 30 narrow pairs wrap at the 15th and 29th, giving three
      // lines.
      if (currentWidth > columnWidth) {
        height += lineHeight;
        currentWidth = charWidth;
      }
    }

    paint.setColor(0xff00ff00);
    b1X = shorter.length;
    // The tail continues from the current row's width, as it does in drawDiff.
    b2X = b1X + (longer.length - shorter.length);

    for (int i = b1X; i < b2X; i++) {
      float charWidth =
          isAscii(longer[i]) ? digitWidth : cjkWidth;
      currentWidth += charWidth;

      if (currentWidth > columnWidth) {
        height += lineHeight;
        currentWidth = charWidth;
      }
    }

    setMeasuredDimension(width, height);
  }

  public final void setTexts(String text1, String text2) {
    // null becomes an empty array, so measuring and drawing never see null.
    if (text1 != null) this.leftChars = text1.toCharArray();
    else this.leftChars = new char[0];

    if (text2 != null) this.rightChars = text2.toCharArray();
    else this.rightChars = new char[0];
  }
}
