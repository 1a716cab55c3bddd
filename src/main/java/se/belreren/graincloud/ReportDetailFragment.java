/*
 * Shows the details of one drying process, identified by the id passed in the arguments, as a list
 * of image, header, card and bin rows. Two requests run side by side. refresh loads the full
 * detail into the static reportDetailOld, which getReportDetail hands out to other code. refresh2
 * loads the detail sheet, flattens it through setupDetailsBySection and handleCard into
 * ReportDetail rows, and gives them to ReportDetailRecyclerViewAdapter. Both requests run again on
 * swipe-to-refresh, and on resume when the static hasChanges flag was set through setHasChanges.
 * The host activity must implement OnListFragmentInteractionListener, which receives row
 * interactions.
 */
package se.belreren.graincloud;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONObject;

import se.belreren.graincloud.model.Card;
import se.belreren.graincloud.model.Content;
import se.belreren.graincloud.model.ReportDetail;
import se.belreren.graincloud.model.Section;
import se.belreren.graincloud.service.RequestTask;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class ReportDetailFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    // Get name of current class.
    private String TAG = ReportDetailFragment.class.getSimpleName();

    // Variables
    private static final String ARG_SELECTED_ID = "selected_id";
    /**
     * Read from the arguments under ARG_SELECTED_ID and appended to both request paths;
     * newInstance does not set it.
     */
    private String mId;
    private RecyclerView mRecyclerView;
    /**
     * Parsed detail sheet from the latest refresh2 response; static, so it is shared by all
     * instances.
     */
    private static ReportDetail reportDetail;
    /**
     * Full detail from the latest refresh response, handed out by getReportDetail; null until the
     * first response has been parsed.
     */
    private static ReportDetail reportDetailOld;
    private OnListFragmentInteractionListener mListener;
    private SessionManager manager;
    private SwipeRefreshLayout swipeLayout;
    private String username, password;
    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;
    private ProgressBar mProgressBar;
    /**
     * Static flag that other code sets through setHasChanges; onResume reads it, resets it and
     * reloads both requests.
     */
    public static Boolean hasChanges = false;
    private Context mContext;

    /**
     * Create a new instance with the given column count.
     */
    @SuppressWarnings("unused")
    public static ReportDetailFragment newInstance(int columnCount) {
        // Only the column count is stored; the selected id must be added to the arguments under
        // ARG_SELECTED_ID by whoever creates the fragment.
        ReportDetailFragment fragment = new ReportDetailFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called when the fragment is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mId = getArguments().getString(ARG_SELECTED_ID);
            Log.e(TAG, "ARG_SELECTED_ID:" + getArguments().getString(ARG_SELECTED_ID));
        }
        // Without arguments, mId stays null and mColumnCount keeps its default of 1.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    /**
     * Prepare the fragment.
     * Uses fragment_reportdetail_list.xml.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reportdetail_list, container, false);
        mContext = view.getContext();
        manager = new SessionManager();
        // Credentials are read again on every view creation and reused by later refreshes and by
        // onResume.
        username =  manager.getPreferences(getContext(), "username");
        password =  manager.getPreferences(getContext(), "password");
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // Both requests start at once and may finish in either order; they write separate static
        // fields, and only refresh2 updates the screen.
        refresh(username, password, mId);
        refresh2(username, password, mId);
        // Assigned after refresh2 has been called, which is why the offline branch of refresh2
        // null-checks swipeLayout; the online callback runs later, once this is set.
        swipeLayout = view.findViewById(R.id.swiperefresh);
        swipeLayout.setOnRefreshListener(this);
        return view;
    }

    /**
     * Set if any changes has been made.
     */
    public static void setHasChanges(boolean bool){
        hasChanges = bool;
    }

    /**
     * Return the full detail complete json model.
     */
    public static ReportDetail getReportDetail (){
        // Returns the value from the last refresh response, or null if none has arrived yet; it
        // may belong to an earlier fragment instance because the field is static.
        return reportDetailOld;
    }

    /**
     * REQUEST: Get the full detail complete model from the server.
     */
    private void refresh(String authUser, String authPassword, String id){
        if (HelperClass.isNetworkAvailable(mContext)) {
            RequestTask task = new RequestTask() {
                @Override
                protected void onPostExecute(String res) {
                    try {
                        // Result
                        if (getActivity() != null && res != null) {
                            JSONObject obj = new JSONObject(res);
                            reportDetailOld = ReportDetail.fillReportDetail(obj, mContext);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            task.setAuthHeader(HelperClass.getBase64AuthHeader(authUser, authPassword));
            // Uses the thread-pool executor so this request runs alongside refresh2 instead of
            // queuing behind it.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "getdryingprocessdetails/" + id);
        } else {
            HelperClass.showNoInternetToast(mContext);
        }
    }

    /**
     * REQUEST: Get the detail sheet from the server.
     */
    private void refresh2(String authUser, String authPassword, String id){
        // The progress bar is shown before the network check; the offline branch, both response
        // branches and the catch block all hide it again.
        mProgressBar.setVisibility(View.VISIBLE);
        if (HelperClass.isNetworkAvailable(mContext)) {
            RequestTask task = new RequestTask() {
                @Override
                protected void onPostExecute(String res) {
                    try {
                        // The rows are rebuilt only while the fragment is attached and a response
                        // arrived. If attached with a null response, only the indicators stop; if
                        // detached, nothing is touched.
                        if (getActivity() != null && res != null) {
                            Log.e(TAG, "NEW RES: " + res);
                            JSONObject obj = new JSONObject(res);
                            reportDetail = ReportDetail.fillReportDetailsSheetNew(obj);
                            ArrayList<ReportDetail> newDetail = setupDetailsBySection(reportDetail, mContext);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.GONE);
                            // A new adapter is built on each successful load, replacing the
                            // previous rows completely.
                            mRecyclerView.setAdapter(new ReportDetailRecyclerViewAdapter(newDetail, mListener));
                            swipeLayout.setRefreshing(false);
                            Log.e(TAG, reportDetail.toString());
                        } else if (getActivity() != null) {
                            mProgressBar.setVisibility(View.GONE);
                            swipeLayout.setRefreshing(false);
                        }
                    } catch (Exception e) {
                        // A JSON or binding failure still hides the progress bar and stops the
                        // refresh spinner, so neither keeps spinning.
                        mProgressBar.setVisibility(View.GONE);
                        swipeLayout.setRefreshing(false);
                        e.printStackTrace();
                    }
                }
            };
            task.setAuthHeader(HelperClass.getBase64AuthHeader(authUser, authPassword));
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "getdryingprocessdetailsheetnew2/" + id);
        } else {
            mProgressBar.setVisibility(View.GONE);
            if (swipeLayout != null) {
                swipeLayout.setRefreshing(false);
            }
            HelperClass.showNoInternetToast(mContext);
        }
    }

    /**
     * Group cards by section and transform info to reportDetail objects.
     */
    public static ArrayList<ReportDetail> setupDetailsBySection(ReportDetail model, Context context){
        ArrayList<ReportDetail> dataList = new ArrayList<>();
        ReportDetail imageSection;
        // Add product image header if one exists.
        if(model.getImage() != null){
            imageSection = new ReportDetail();
            imageSection.setImage(model.getImage());
            imageSection.setSectionType("PRODUCT_IMAGE");
            dataList.add(imageSection);
        }
        // Add report detail title and info.
        ReportDetail genericDetail = new ReportDetail();
        genericDetail.setID(model.getID());
        genericDetail.setTitle(TranslationManager.getTranslation(context, model.getTitle()));
        genericDetail.setSubtitle(model.getSubtitle());
        genericDetail.setIcon(model.getIcon());
        genericDetail.setSectionType("HEADER");
        // Run through each section.
        for(int i = 0; i < model.getSections().size(); i++) {
            Section sec = model.getSections().get(i);
            if(sec.getHeader() == null) {
                // Add each card info as one instance.
                for (int j = 0; j < sec.getCards().size(); j++) {
                    Card card = sec.getCards().get(j);
                    ReportDetail cardDetail = new ReportDetail();
                    cardDetail.setID(genericDetail.getID());
                    cardDetail.setTitle(genericDetail.getTitle());
                    cardDetail.setSubtitle(genericDetail.getSubtitle());
                    cardDetail.setIcon(genericDetail.getIcon());
                    cardDetail.setSectionType("HEADER");
                    ReportDetail converted = handleCard(cardDetail, card, context);
                    dataList.add(converted);
                }
            }else if(sec.getHeader() != null) {
                // Collect the section's actions.
                ArrayList<Section> secs = new ArrayList<>();
                // The section's actions are wrapped in a Section that carries only actions; with
                // null or empty actions, secs stays empty. The same secs list is attached to every
                // card row of this section.
                if(sec.getActions() != null && sec.getActions().size() > 0){
                    Section sectionOnlyActions = new Section();
                    sectionOnlyActions.setActions(sec.getActions());
                    secs.add(sectionOnlyActions);
                }
                // Add the section's header as a new instance when it has no cards.
                if(sec.getCards().size() == 0){
                    ReportDetail headerSection = new ReportDetail();
                    headerSection.setTitle(TranslationManager.getTranslation(context, sec.getHeader()));
                    headerSection.setSectionType("HEADER");
                    dataList.add(headerSection);
                }
                // Add the cards in section as new instances.
                for (int j = 0; j < sec.getCards().size(); j++) {
                    ReportDetail card_item = new ReportDetail();
                    Card card = sec.getCards().get(j);
                    // Each card row gets type BIN or CARD from getItemType. For example, a headed
                    // section with three cards gives three rows, with the header title on the
                    // first only.
                    card_item.setSectionType(getItemType(card));
                    // Only add the header once.
                    if(j == 0) {
                        card_item.setTitle(TranslationManager.getTranslation(context, sec.getHeader()));
                    }
                    ReportDetail converted = handleCard(card_item, card, context);
                    // handleCard returns the same object it was given, so setting the id on
                    // card_item after the call also sets it on converted.
                    card_item.setID(genericDetail.getID());
                    converted.setSections(secs);
                    dataList.add(converted);
                }
            }
        }
        return dataList;
    }

    /**
     * Read the card sections content.
     */
    public static ReportDetail handleCard(ReportDetail cardItem, Card card, Context context){
        if(card.getHeader() != null) {
            String time = getFancyLabel(card.getHeader(), context);
            if(card.getHeader().getHeader() != null) {
                if (time != null ) {
                    time += " (" + TranslationManager.getTranslation(context, card.getHeader().getHeader()) + ")";
                } else {
                    time = "";
                }
            }
            cardItem.setSubtitle(time);
        }
        // The card's icon is used only when none is set, so rows copied from the report header
        // keep the report's icon.
        if(cardItem.getIcon() == null) {
            cardItem.setIcon(card.getIcon());
        }
        ArrayList<String> leftTitle = new ArrayList<>();
        ArrayList<String> leftSubTitle = new ArrayList<>();
        ArrayList<String> rightTitle = new ArrayList<>();
        ArrayList<String> rightSubTitle = new ArrayList<>();
        // Cards with content fill the unit and series, the 2x2 fields, or the left and right
        // panels; cards without content only take bin extra info.
        if(card.getContent() != null) {
            for (int j = 0; j < card.getContent().size(); j++) {
                Content subSec = card.getContent().get(j);
                // The type match is case-insensitive and by substring, and CHART is checked before
                // 2x2. All other items alternate between the left and right panels by
                // HelperClass.isOdd on their position in the whole content list, chart and 2x2
                // items included.
                if (subSec != null && subSec.getType().toUpperCase().contains("CHART") ) {
                    cardItem.setUnit(subSec.getUnit());
                    cardItem.setSeries(subSec.getSeries());
                }else if (subSec != null && subSec.getType().toLowerCase().contains("2x2")) {
                    cardItem.setIcon(subSec.getIcon());
                    cardItem.setSubtitle(TranslationManager.getTranslation(context, subSec.getLabelTopLeft()));
                    cardItem.setLeftText(TranslationManager.getTranslation(context, subSec.getLabelBotLeft()));
                    cardItem.setRightText(TranslationManager.getTranslation(context, subSec.getLabelBotRight()));
                    cardItem.setTopRightText(TranslationManager.getTranslation(context, subSec.getLabelTopRight()));
                    if (subSec.getAction() != null) {
                        cardItem.setAction(subSec.getAction());
                    }
                }else {
                    boolean odd = HelperClass.isOdd(j);
                    // Items whose header is missing or is the literal text "null", or whose
                    // content is null, are left out of both panels.
                    if (subSec.getHeader() != null && !subSec.getHeader().equals("null")) {
                        if (!odd && subSec.getContent() != null) {
                            leftTitle.add(TranslationManager.getTranslation(context, subSec.getHeader()).toUpperCase());
                            leftSubTitle.add(getFancyLabel(subSec, context));
                        }else if(odd && subSec.getContent() != null) {
                            rightTitle.add(TranslationManager.getTranslation(context, subSec.getHeader()).toUpperCase());
                            rightSubTitle.add(getFancyLabel(subSec, context));
                        }
                    }
                }
            }
            // Both panels are built and set even when their lists are empty.
            Spannable left = SpannableManager.addAndStyleText(leftTitle, leftSubTitle);
            Spannable right = SpannableManager.addAndStyleText(rightTitle, rightSubTitle);
            cardItem.setLeftPanel(left);
            cardItem.setRightPanel(right);
        }else {
            // Bin item
            if (card.getExraInfo() != null && card.getType().toUpperCase().contains("BIN")){
                cardItem.setExraInfo(card.getExraInfo());
            }
        }
        return cardItem;
    }

    /**
     * Evaluate the type of card it is.
     */
    public static String getItemType(Card card){
        // Only a type equal to BIN, ignoring case, gives BIN. A null type or anything else, such
        // as "BINS", gives CARD, unlike the substring check in handleCard.
        String itemType = "CARD";
        if(card.getType() != null && card.getType().toUpperCase().equals("BIN")){
            itemType = "BIN";
        }
        return itemType;
    }

    /**
     * Decide the representation of the content item.
     */
    public static String getFancyLabel(Content subSec, Context context) {
        if (subSec != null && subSec.getType() != null) {
            if (subSec.getType().equals("label")) {
                return subSec.getContent();
            }else if (subSec.getType().equals("datetime")) {
                return DateManager.getTimeIso(subSec.getContent());
            }else if (subSec.getType().equals("date")) {
                return DateManager.getDateIso(subSec.getContent());
            }else if (subSec.getType().equals("translate")) {
                return TranslationManager.getTranslation(context, subSec.getContent());
            }
        }
        return "";
    }

    /**
     * Check if data has been changed and update if any changes has occured.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(hasChanges) {
            Log.e(TAG, "Changes! Make update!");
            // The flag is reset before reloading, so a change flagged during the reload triggers
            // another reload on the next resume.
            setHasChanges(false);
            refresh(username, password, mId);
            refresh2(username, password, mId);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        /**
         * Receives a ReportDetail row from the list.
         */
        void onListFragmentInteraction(ReportDetail item);
    }

    /**
     * Called when the fragment is attached; the context must implement the listener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the listener fails at once with a
        // RuntimeException.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    /**
     * Called when the fragment is detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Adapters built after this point receive a null listener.
        mListener = null;
    }

    /**
     * Run the reload if you pull in the viewport.
     */
    @Override
    public void onRefresh() {
        // Both the full detail and the detail sheet are reloaded; the spinner is stopped by
        // refresh2's callback or offline branch.
        swipeLayout.setRefreshing(true);
        refresh(username, password, mId);
        refresh2(username, password, mId);
    }
}
