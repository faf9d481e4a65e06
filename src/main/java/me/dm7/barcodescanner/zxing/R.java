package me.dm7.barcodescanner.zxing;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static int shouldScaleToFill = 2130969145;
    }

    public static final class color {
        private color() {
        }

        public static int viewfinder_border = 2131099852;
        public static int viewfinder_laser = 2131099853;
        public static int viewfinder_mask = 2131099854;
    }

    public static final class integer {
        private integer() {
        }

        public static int viewfinder_border_length = 2131361814;
        public static int viewfinder_border_width = 2131361815;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int[] BarcodeScannerView = new int[]{2130969145};
        public static int BarcodeScannerView_shouldScaleToFill = 0;
    }
}
