/*
 * Turns a list of flight search results into RecyclerView cards: it inflates one item layout per
 * holder and fills it in onBindViewHolder from the Flights object at that position. Each card
 * shows a styled price with the constructor's currency, the outbound duration, route and times,
 * and opens the flight's deep link in a browser when tapped. When the adapter-wide round-trip flag
 * is set, the same bind also finds the return leg inside the route list and fills a second block
 * with its stops, times and duration. Times pass through DateTimePicker.convertFormat from the
 * server format to display formats, and durations arrive as strings counting seconds.
 */
package com.taltador.tripplanner.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.Utility.DateTimePicker;
import com.taltador.Utility.Utility;
import com.taltador.tripplanner.model.kiwi.Flights;
import com.taltador.tripplanner.model.kiwi.Route;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class FlightListAdapter extends RecyclerView.Adapter<FlightListAdapter.ViewHolder> {
    /**
     * Held by reference from the constructor, so getItemCount follows any later change the caller
     * makes to the same list.
     */
    private ArrayList<Flights> mFlightList ;
    /**
     * Appended after a space to every price in setCurrency, and it is the same for all rows.
     */
    private String mCurrency;
    private Context context;
    /**
     * One flag for the whole adapter: when it is true, every row also fills the return block
     * inside llRound.
     */
    private boolean isRoundTrip;

    public FlightListAdapter(Context context, ArrayList<Flights> mFlightList, String mCurrency, boolean isRoundTrip) {
        this.context = context;
        this.mFlightList = mFlightList;
        this.mCurrency = mCurrency;
        this.isRoundTrip = isRoundTrip;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(com.taltador.R.layout.item_flight_result, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only NumberFormatException from the duration strings is caught. When one is thrown, the
        // fields after that point in this row keep whatever the recycled holder last showed.
        try {
            final Flights flights = mFlightList.get(position);
            // A null entry leaves the holder untouched.
            if (flights != null) {

                setCurrency(holder.tvPrice, flights.getPrice());
                // The duration is a count of seconds held as text. For example, "9000" gives 2
                // hours, and 150 total minutes less 120 leaves 30, shown as "02h 30m". A null or
                // empty value clears the field so a recycled row does not keep an old value.
                if (flights.getDuration().getDeparture() != null && !flights.getDuration().getDeparture().isEmpty()) {
                    int time = Integer.parseInt(flights.getDuration().getDeparture());
                    Long minutes = TimeUnit.SECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(time));
                    String timeStr = String.format("%02dh %02dm", TimeUnit.SECONDS.toHours(time), minutes);
                    holder.tvDuration.setText("" + timeStr);
                } else {
                    holder.tvDuration.setText("");
                }
                holder.tvSourceDesLabel.setText(flights.getFlyFrom() + "-" + flights.getFlyTo());
                // Stops are legs less one, so three legs means two stops, and an empty route shows
                // 0. Round-trip rows overwrite this further down.
                if (flights.getRoute().size() > 0)
                    holder.tvStop.setText("" + (flights.getRoute().size() - 1));
                else
                    holder.tvStop.setText("0");

                // Both the time line and the date line use the whole trip's local departure and
                // arrival, converted from the server format to the two display formats.
                holder.tvSourceDes.setText(DateTimePicker.convertFormat(flights.getLocal_departure(), DateTimePicker.sServerDateFormat, DateTimePicker.mDfShowTime) + " - " + DateTimePicker.convertFormat(flights.getLocal_arrival(), DateTimePicker.sServerDateFormat, DateTimePicker.mDfShowTime));
                holder.tvSourceDesDate.setText(DateTimePicker.convertFormat(flights.getLocal_departure(), DateTimePicker.sServerDateFormat, DateTimePicker.sDatesFormat) + " - " + DateTimePicker.convertFormat(flights.getLocal_arrival(), DateTimePicker.sServerDateFormat, DateTimePicker.sDatesFormat));

               // Set Image Here
                Utility.setFlightImage(context,flights.getAirlines().get(0),holder.ivLogo);

                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap on a flight with no deep link does nothing.
                        if (flights.getDeep_link() != null && !flights.getDeep_link().isEmpty()) {
                            Utility.openBrowser(context, flights.getDeep_link());
                        }
                    }
                });

                if (isRoundTrip) {
                    String returnFlightTime = null;
                    int index= 0;
                    holder.llRound.setVisibility(View.VISIBLE);
                    holder.tvRoundSourceDesLabel.setText(flights.getFlyTo() + "-" + flights.getFlyFrom());
                    // The return leg is the first leg, in order, whose departure matches the
                    // trip's destination (case ignored), and index ends as the number of legs
                    // before it. For example, with flyFrom A and flyTo C, the legs A-B, B-C, C-B,
                    // B-A give index 2. That means 1 outbound stop and 4-2-1=1 return stop.
                    for (Route route : flights.getRoute()) {
                        if(route.getFlyFrom().equalsIgnoreCase(flights.getFlyTo())){
                            returnFlightTime = route.getLocal_departure();
                            break;
                        }
                        index ++;
                    }
                    // With fewer than two legs there is no return leg to split on, so both stop
                    // counts show 0. Otherwise each side's stops are its legs less one: the legs
                    // before the return leg, and the legs from it onward.
                    if(flights.getRoute().size()>=2){
                        holder.tvStop.setText("" + (index - 1));
                        holder.tvRoundStop.setText("" + (flights.getRoute().size() - index - 1));
                    }else {
                        holder.tvStop.setText("0");
                        holder.tvRoundStop.setText("0");
                    }
                    // Times run from the return leg's departure to the last leg's arrival.
                    // tvResize and tvResizeSource receive the same strings as the round-trip time
                    // and date views. Without a matching return leg, all four show NA.
                    if (returnFlightTime != null) {
                        holder.tvRoundSourceDes.setText(DateTimePicker.convertFormat(returnFlightTime, DateTimePicker.sServerDateFormat, DateTimePicker.mDfShowTime) + " - " + DateTimePicker.convertFormat(flights.getRoute().get(flights.getRoute().size() - 1).getLocal_arrival(), DateTimePicker.sServerDateFormat, DateTimePicker.mDfShowTime));
                        holder.tvResize.setText(DateTimePicker.convertFormat(returnFlightTime, DateTimePicker.sServerDateFormat, DateTimePicker.mDfShowTime) + " - " + DateTimePicker.convertFormat(flights.getRoute().get(flights.getRoute().size() - 1).getLocal_arrival(), DateTimePicker.sServerDateFormat, DateTimePicker.mDfShowTime));
                        holder.tvRoundSourceDesDate.setText(DateTimePicker.convertFormat(returnFlightTime, DateTimePicker.sServerDateFormat, DateTimePicker.sDatesFormat) + " - " + DateTimePicker.convertFormat(flights.getRoute().get(flights.getRoute().size() - 1).getLocal_arrival(), DateTimePicker.sServerDateFormat, DateTimePicker.sDatesFormat));
                        holder.tvResizeSource.setText(DateTimePicker.convertFormat(returnFlightTime, DateTimePicker.sServerDateFormat, DateTimePicker.sDatesFormat) + " - " + DateTimePicker.convertFormat(flights.getRoute().get(flights.getRoute().size() - 1).getLocal_arrival(), DateTimePicker.sServerDateFormat, DateTimePicker.sDatesFormat));
                    } else {
                        holder.tvRoundSourceDes.setText("NA");
                        holder.tvResize.setText("NA");
                        holder.tvRoundSourceDesDate.setText("NA");
                        holder.tvResizeSource.setText("NA");
                    }

                    // Uses the same seconds-to-"hh mm" conversion as the outbound duration,
                    // applied here to the return duration string.
                    if (flights.getDuration().getReturnTime() != null && !flights.getDuration().getReturnTime().isEmpty()) {
                        int returnTime = Integer.parseInt(flights.getDuration().getReturnTime());
                        Long minutes = TimeUnit.SECONDS.toMinutes(returnTime) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(returnTime));
                        String returnFlight = String.format("%02dh %02dm", TimeUnit.SECONDS.toHours(returnTime), minutes);
                        holder.tvRoundDuration.setText("" + returnFlight);
                    } else {
                        holder.tvRoundDuration.setText("");
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mFlightList.size();
    }

    /**
     * Looks up each child view once, when the item is inflated, so that binding only has to set
     * values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rlHead;
        private TextView tvPrice;
        private ImageView ivLogo;
        private TextView tvStopLabel, tvRoundStopLabel, tvSourceDesLabel, tvSourceDes, tvRoundSourceDes, tvRoundSourceDesLabel, tvSourceDesDate, tvRoundSourceDesDate, tvResize, tvResizeSource, tvStop, tvRoundStop, tvDuration, tvRoundDuration;
        private LinearLayout llRound;
        private CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            rlHead = (RelativeLayout) itemView.findViewById(R.id.rlHead);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            ivLogo = (ImageView) itemView.findViewById(R.id.iv_logo);
            tvStopLabel = (TextView) itemView.findViewById(R.id.tv_stop_label);
            tvRoundStopLabel = (TextView) itemView.findViewById(R.id.tv_round_stop_label);
            tvSourceDesLabel = (TextView) itemView.findViewById(R.id.tv_source_des_label);
            tvSourceDes = (TextView) itemView.findViewById(R.id.tv_source_des);
            tvRoundSourceDes = (TextView) itemView.findViewById(R.id.tv_round_source_des);
            tvRoundSourceDesLabel = (TextView) itemView.findViewById(R.id.tv_round_source_des_label);
            tvSourceDesDate = (TextView) itemView.findViewById(R.id.tv_source_des_date);
            tvRoundSourceDesDate = (TextView) itemView.findViewById(R.id.tv_round_source_des_date);
            tvResize = (TextView) itemView.findViewById(R.id.tv_resize);
            tvResizeSource = (TextView) itemView.findViewById(R.id.tv_resize_source);
            tvStop = (TextView) itemView.findViewById(R.id.tv_stop);
            tvRoundStop = (TextView) itemView.findViewById(R.id.tv_round_stop);
            tvDuration = (TextView) itemView.findViewById(R.id.tv_duration);
            tvRoundDuration = (TextView) itemView.findViewById(R.id.tv_round_duration);
            llRound = (LinearLayout) itemView.findViewById(R.id.ll_round);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
        }
    }

    /**
     * Builds "<price> <currency>" and styles the two parts separately, leaving the space between
     * them unstyled. For price "120" and currency "EUR", FanTextAppearance1 covers 0 to 3 and
     * FanTextAppearance2 covers 4 to 7. A null or empty price clears the view instead, so the
     * concatenated text goes unused in that case.
     */
    private void setCurrency(TextView view, String price) {
        String textToDisplay = price + " " + mCurrency;
        if (price != null && !price.isEmpty()) {
            Spannable span = new SpannableString(textToDisplay);
            span.setSpan(new TextAppearanceSpan(context, R.style.FanTextAppearance1), 0, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new TextAppearanceSpan(context, R.style.FanTextAppearance2), price.length() + 1, textToDisplay.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(span);
        } else {
            view.setText("");
        }
    }
}
