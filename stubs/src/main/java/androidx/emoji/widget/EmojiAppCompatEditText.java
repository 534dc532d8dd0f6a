// Stands in for androidx.emoji.widget.EmojiAppCompatEditText (AndroidX emoji-appcompat): an
// AppCompatEditText whose typed text, key presses and input connection go through EmojiCompat,
// by way of androidx.emoji2's EmojiEditTextHelper.
package androidx.emoji.widget;

import android.content.Context;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.emoji2.viewsintegration.EmojiEditTextHelper;

public class EmojiAppCompatEditText extends AppCompatEditText {
  private EmojiEditTextHelper helper;

  public EmojiAppCompatEditText(Context context) {
    this(context, null);
  }

  public EmojiAppCompatEditText(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.editTextStyle);
  }

  public EmojiAppCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setKeyListener(getKeyListener());
  }

  @Override
  public void setKeyListener(KeyListener keyListener) {
    super.setKeyListener(keyListener == null ? null : getHelper().getKeyListener(keyListener));
  }

  @Override
  public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
    return getHelper().onCreateInputConnection(super.onCreateInputConnection(outAttrs), outAttrs);
  }

  // Made on first use, so that a call from a super constructor finds it too.
  private EmojiEditTextHelper getHelper() {
    if (helper == null) {
      helper = new EmojiEditTextHelper(this);
    }
    return helper;
  }
}
