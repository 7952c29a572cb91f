// Stand-in for the PayU custom browser SDK's resources (not served): the progress dialog's style,
// layout, ids and animation frames are the app's own resources of the same names (src/main/res).
package com.payu.custombrowser;

public final class R {

    public static final class style {
        public static final int cb_progress_dialog = in.pelbeza.pgcloud.R.style.cb_progress_dialog;
    }

    public static final class layout {
        public static final int cb_prog_dialog = in.pelbeza.pgcloud.R.layout.cb_prog_dialog;
    }

    public static final class id {
        public static final int dialog_desc = in.pelbeza.pgcloud.R.id.dialog_desc;
        public static final int imageView = in.pelbeza.pgcloud.R.id.imageView;
    }

    public static final class drawable {
        public static final int l_icon1 = in.pelbeza.pgcloud.R.drawable.l_icon1;
        public static final int l_icon2 = in.pelbeza.pgcloud.R.drawable.l_icon2;
        public static final int l_icon3 = in.pelbeza.pgcloud.R.drawable.l_icon3;
        public static final int l_icon4 = in.pelbeza.pgcloud.R.drawable.l_icon4;
    }
}
