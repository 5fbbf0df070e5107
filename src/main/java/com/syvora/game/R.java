package com.syvora.game;

public final class R {
    private R() {}

    public static final class mipmap {
        private mipmap() {}

        public static int icon = 2131689508;
        public static int icon_background = 2131689509;
        public static int icon_foreground = 2131689510;
    }

    public static final class style {
        private style() {}

        public static int GodotAppMainTheme = 2131951939;
        public static int GodotAppSplashTheme = 2131951940;
    }

    public static final class string {
        private string() {}

        public static int godot_project_name_string = 2131886239;
    }
}
