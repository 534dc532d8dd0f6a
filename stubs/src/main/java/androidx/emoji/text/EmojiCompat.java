// Stands in for androidx.emoji.text.EmojiCompat (AndroidX emoji 1.x): the config, the init
// callback and init, each handing the work on to androidx.emoji2.text.EmojiCompat.
package androidx.emoji.text;

public final class EmojiCompat {
  private EmojiCompat() {}

  /** Sets up emoji2 with the config; the config's callbacks hear how its font load ends. */
  public static void init(Config config) {
    androidx.emoji2.text.EmojiCompat.init(config.delegate);
  }

  public abstract static class Config {
    final androidx.emoji2.text.EmojiCompat.Config delegate;

    protected Config(androidx.emoji2.text.EmojiCompat.Config delegate) {
      this.delegate = delegate;
    }

    public Config setReplaceAll(boolean replaceAll) {
      delegate.setReplaceAll(replaceAll);
      return this;
    }

    public Config registerInitCallback(InitCallback callback) {
      delegate.registerInitCallback(callback.delegate);
      return this;
    }
  }

  public abstract static class InitCallback {
    final androidx.emoji2.text.EmojiCompat.InitCallback delegate =
        new androidx.emoji2.text.EmojiCompat.InitCallback() {
          @Override
          public void onInitialized() {
            InitCallback.this.onInitialized();
          }

          @Override
          public void onFailed(Throwable throwable) {
            InitCallback.this.onFailed(throwable);
          }
        };

    public void onInitialized() {}

    public void onFailed(Throwable throwable) {}
  }
}
