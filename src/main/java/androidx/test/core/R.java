package androidx.test.core;

public final class R {
  private R() {}

  public static final class id {
    public static int view_tree_lifecycle_owner = 2131296791;

    private id() {}
  }

  public static final class style {
    public static int WhiteBackgroundDialogTheme = 2131886888;

    public static int WhiteBackgroundTheme = 2131886889;

    private style() {}
  }
}
