/*
 * Stand-in for the PDF viewer: its renderer (pdfium) is native code that can't load here, and a
 * renderer is not rebuilt. It reads the file and shows that it is loaded, with its page count;
 * the display settings are taken and not applied.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends FrameLayout {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private final TextView text;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(-1, -1));
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator autoSpacing(boolean autoSpacing) {
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator enableAntialiasing(boolean enableAntialiasing) {
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy policy) {
            return this;
        }

        public Configurator defaultPage(int page) {
            return this;
        }

        /**
         * Runs at once and throws on failure; the library loads in the background and reports
         * errors to a callback.
         */
        public void load() {
            try {
                String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
                if (!content.startsWith("%PDF"))
                    throw new IllegalArgumentException("not a PDF: " + file);
                // Counts page markers in the raw bytes, so pages inside compressed object streams
                // are missed.
                int pages = 0;
                for (Matcher m = PAGE.matcher(content); m.find(); )
                    pages++;
                text.setText(file.getName() + "\n" + pages + " pages");
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
