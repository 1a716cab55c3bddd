/*
 * Binds each Status to a row showing its name, a formatted date and a tinted wifi icon. PLC fields
 * are applied first. When an elevator ping timestamp is present, the elevator color, icon and date
 * then overwrite them. The adapter reads the list it was given on every bind, so the owner's later
 * changes show up once rows are rebound.
 */
package se.belreren.graincloud;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import se.belreren.graincloud.model.Status;

public class StatusListRecyclerViewAdapter extends RecyclerView.Adapter<StatusListRecyclerViewAdapter.ViewHolder> {

    private final List<Status> mValues;

    public StatusListRecyclerViewAdapter(List<Status> items) {
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_status_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Status status = mValues.get(position);
        holder.mItem = mValues.get(position);
        holder.header.setText(status.getName());

        String sDate = "";

        //when the status shows the plc info with green or red icon
        sDate = DateManager.getTimeIso(status.getStatusTimestamp());
        holder.subtitle.setText(sDate);

        if(status.getStatusIcon() != null) {
            holder.iconImage.setColorFilter(HelperClass.decodeColor(status.getStatusIcon()));
        }

        // An icon color string equal to "#B31921" selects the offline icon, any other non-null
        // value selects the online icon, and null falls back to offline.
        if(status.getStatusIcon() != null && status.getStatusIcon().equals("#B31921")) {
            holder.iconImage.setImageResource(R.drawable.ic_wifi_offline);
        }else if(status.getStatusIcon()!= null) {
            holder.iconImage.setImageResource(R.drawable.ic_wifi);
        }else{
            holder.iconImage.setImageResource(R.drawable.ic_wifi_offline);
        }

        //when the status shows the Elevator info with the green or red icon and with a date
        if (status.getELVPingTimestamp() != null && status.getELVLastRun() == null) {
            holder.iconImage.setColorFilter(HelperClass.decodeColor(status.getELVColor()));
            sDate = DateManager.getTimeIso(status.getELVPingTimestamp());
            holder.subtitle.setText(sDate);

            if(status.getELVColor() != null && status.getELVColor().equals("#B31921")) {
                holder.iconImage.setImageResource(R.drawable.ic_wifi_offline);
            }else if(status.getELVColor()!= null) {
                holder.iconImage.setImageResource(R.drawable.ic_wifi);
            }else{
                holder.iconImage.setImageResource(R.drawable.ic_wifi_offline);
            }
        }

        //When the status shows the Elevator status, using the later of the ping and the last run
        else if(status.getELVPingTimestamp() != null && status.getELVLastRun() != null){
            Date date1 = null;
            Date date2 = null;

            // The pattern has no time zone or fractional part. Text that does not start in this
            // form throws ParseException.
            SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            try{
                date1 = dates.parse(status.getELVPingTimestamp());
                date2 = dates.parse(status.getELVLastRun());
                holder.iconImage.setColorFilter(HelperClass.decodeColor(status.getELVColor()));

                if(date1 != null && date1.after(date2)){
                    sDate = DateManager.getTimeIso(status.getELVPingTimestamp());
                    holder.subtitle.setText(sDate);
                }else{
                    sDate = DateManager.getTimeIso(status.getELVLastRun());
                    holder.subtitle.setText(sDate);
                }

                if(status.getELVColor() != null && status.getELVColor().equals("#B31921")) {
                    holder.iconImage.setImageResource(R.drawable.ic_wifi_offline);
                }else if(status.getELVColor() != null) {
                    holder.iconImage.setImageResource(R.drawable.ic_wifi);
                }else{
                    holder.iconImage.setImageResource(R.drawable.ic_wifi_offline);
                }
            }catch (ParseException pe){
                pe.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {return mValues.size();}

    /**
     * Caches the row's three views so binding does not look them up again; mItem holds the Status
     * last bound to the row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        public final TextView header;
        public final TextView subtitle;
        public final ImageView iconImage;
        public Status mItem;


        public ViewHolder(View view) {
            super(view);
            header = (TextView) view.findViewById(R.id.header);
            subtitle = (TextView) view.findViewById(R.id.subtitle);
            iconImage = (ImageView) view.findViewById(R.id.iconImage);
        }
    }
}
