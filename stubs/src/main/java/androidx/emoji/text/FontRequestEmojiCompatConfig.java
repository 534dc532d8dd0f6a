// Stands in for androidx.emoji.text.FontRequestEmojiCompatConfig (AndroidX emoji 1.x): an emoji
// config whose font comes from a font provider, built on androidx.emoji2's config of that name.
// Where the provider is not installed, emoji2's load fails and the callbacks' onFailed hear it.
package androidx.emoji.text;

import android.content.Context;
import androidx.core.provider.FontRequest;

public class FontRequestEmojiCompatConfig extends EmojiCompat.Config {
  public FontRequestEmojiCompatConfig(Context context, FontRequest request) {
    super(new androidx.emoji2.text.FontRequestEmojiCompatConfig(context, request));
  }
}
