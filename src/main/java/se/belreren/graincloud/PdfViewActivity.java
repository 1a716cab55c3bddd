/*
 * Displays a PDF from a URL given in the intent extras, with the given label as the title.
 * onCreate sets up a toolbar with up navigation, shows a progress bar and starts
 * RetrivePDFfromUrl. That task opens the HTTP connection on a background thread and returns the
 * stream to the UI thread. There PDFView loads it and the progress bar hides once loading
 * completes. When no stream comes back, the bar hides and a no-internet toast appears instead.
 */
package se.belreren.graincloud;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.ui.AppBarConfiguration;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class PdfViewActivity extends AppCompatActivity {

    private static final String ARG_SELECTED_URL= "selected_url";
    private static final String ARG_SELECTED_LABEL= "selected_label";
    private PDFView pdfView;
    /**
     * Stays empty when the intent has no extras. new URL("") then throws MalformedURLException, an
     * IOException, so the task returns null and the toast shows.
     */
    private String urlStr = "";
    private AppBarConfiguration appBarConfiguration;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();

        String label = "";
        if (bundle != null) {
            urlStr = bundle.getString(ARG_SELECTED_URL);
            label = bundle.getString(ARG_SELECTED_LABEL);
        }
        setTitle(label);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        pdfView= (PDFView)findViewById(R.id.pdfViewer);
        // The download starts only when the PDF view is found, otherwise the progress bar stays
        // visible.
        if (pdfView != null) {
            RetrivePDFfromUrl retrieveTask = new RetrivePDFfromUrl();
            retrieveTask.execute(urlStr);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    class RetrivePDFfromUrl extends AsyncTask<String,Void, InputStream> {

        @Override
        protected InputStream doInBackground(String... strings) {
            InputStream inputStream=null;
            try {
                URL url = new URL(strings[0]);
                HttpURLConnection httpsURLConnection = (HttpURLConnection) url.openConnection();

                // Asking for the response code sends the request. Only status 200 yields a stream,
                // and any other code returns null, which leads to the toast.
                if (httpsURLConnection.getResponseCode()==200){
                    inputStream=new BufferedInputStream(httpsURLConnection.getInputStream());
                }

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
             return inputStream;
        }

        @Override
        protected void onPostExecute(InputStream inputStream) {

            // Covers both a failed connection and a non-200 response.
            if (inputStream == null) {
                progressBar.setVisibility(View.GONE);
                HelperClass.showNoInternetToast(PdfViewActivity.this);
                return;
            }
            // The progress bar is hidden in the load-complete callback, not here, so it stays up
            // until PDFView has finished loading the document.
            pdfView.fromStream(inputStream)
                    .onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int nbPages) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }).load();
            pdfView.setVisibility(View.VISIBLE);
        }
    }


}
