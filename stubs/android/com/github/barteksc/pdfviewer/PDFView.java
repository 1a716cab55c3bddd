// Stand-in: the PDF viewer library served here renders through native code built for Android devices
// (pdfium), which cannot load on this machine or under Robolectric. Written from the app's caller
// (PdfViewActivity): it reads the document, reports its page count and draws a frame per page.
package com.github.barteksc.pdfviewer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

/** Shows a PDF document as one white frame per page; the pages' content is not rendered. */
public class PDFView extends View {
    private static final String TAG = PDFView.class.getSimpleName();
    // a page object; "/Type /Pages" is a node of the page tree, not a page
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    public int getPageCount() {
        return pageCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float margin = 8 * getResources().getDisplayMetrics().density;
        float pageWidth = getWidth() - 2 * margin;
        float pageHeight = pageWidth * 297 / 210;
        for (int i = 0; i < pageCount; i++) {
            float top = margin + i * (pageHeight + margin);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawRect(margin, top, margin + pageWidth, top + pageHeight, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GRAY);
            canvas.drawRect(margin, top, margin + pageWidth, top + pageHeight, paint);
        }
    }

    /** Where the document comes from and whom to tell when it is loaded. */
    public class Configurator {
        private final InputStream stream;
        private OnLoadCompleteListener onLoadCompleteListener;

        private Configurator(InputStream stream) {
            this.stream = stream;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoadCompleteListener = listener;
            return this;
        }

        /** Reads the whole stream, counts its pages, redraws and tells the listener. */
        public void load() {
            if (stream == null) {
                Log.e(TAG, "no document to load");
                return;
            }
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = stream.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                stream.close();
                Matcher m = PAGE.matcher(new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1));
                int pages = 0;
                while (m.find()) {
                    pages++;
                }
                pageCount = pages;
            } catch (IOException e) {
                Log.e(TAG, "cannot read the document", e);
                return;
            }
            invalidate();
            if (onLoadCompleteListener != null) {
                onLoadCompleteListener.loadComplete(pageCount);
            }
        }
    }
}
