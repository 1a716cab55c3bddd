// Stand-in: the PDF viewer library served here renders through native code built for Android devices
// (pdfium), which cannot load on this machine or under Robolectric. Written from the app's caller
// (PdfViewActivity): it reads the document, reports its page count and draws a frame per page.
package com.github.barteksc.pdfviewer.listener;

/** Called once a document is loaded, with its number of pages. */
public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
