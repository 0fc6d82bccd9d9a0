package telrafen.game.sumup;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
