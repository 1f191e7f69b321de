/*
 * Shows each booking in a list as one card in a RecyclerView and passes taps on the card's buttons
 * to a listener supplied by the host. The adapter keeps the caller's list and a listener.
 * onCreateViewHolder inflates the card, and the holder looks up its child views once and wires six
 * click handlers. onBindViewHolder then fills those views from one Booking in a fixed order:
 * pickup, up to three via stops, delivery, reference fields, status timestamps, notes, items,
 * weight, and finally the main button's label and the completion text. Holders are reused, so each
 * section sets its views both visible and gone, and the via sections write the main button's
 * enabled state in turn, so the last write decides it.
 */
package com.wellenia.myvirtualfleet.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.wellenia.myvirtualfleet.R;
import com.wellenia.myvirtualfleet.helpers.DateHelper;
import com.wellenia.myvirtualfleet.models.Booking;

import java.util.ArrayList;

/**
 * Adapter with one card per Booking in the list. Its only state is the list, a Context and the
 * click listener, so each bind must rebuild the whole card from the booking alone.
 */
public class MyBookingsRecyclerAdapter extends RecyclerView.Adapter<MyBookingsRecyclerAdapter.MyBookingsViewHolder> {

    /**
     * Context used only to resolve the blue colour for the stop In and Out labels. Inflation uses
     * the parent's context instead.
     */
    Context context;
    /**
     * The caller's own list object, held by reference. Its size drives getItemCount and its
     * indexes are the positions handed to the listener, so changes to it show on screen only after
     * the usual RecyclerView notify calls.
     */
    ArrayList<Booking> mBookingList;
    /**
     * Receives every button and link tap from all cards. Each holder's click handlers call it with
     * their adapter position, so a tap made while it is null throws NullPointerException.
     */
    private final OnBookingListClickListener mBookingListClickListener;

    /**
     * Stores the three arguments as given, with no copying or checks. A null list fails only when
     * getItemCount or onBindViewHolder first reads it.
     */
    public MyBookingsRecyclerAdapter(Context context, OnBookingListClickListener clickListener, ArrayList<Booking> bookingList){
        mBookingList = bookingList;
        mBookingListClickListener = clickListener;
        this.context = context;
    }

    /**
     * Inflates one card from item_offloaded_booking. The parent is passed so the root's layout
     * params are resolved against it, and attachToRoot is false because RecyclerView adds the item
     * view itself. The holder's constructor then finds and wires all child views.
     */
    @NonNull
    @Override
    public MyBookingsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offloaded_booking, parent, false);
        return new MyBookingsViewHolder(view);
    }

    /**
     * Fills a reused card from the booking at position. Each section sets its views both ways,
     * visible with text or gone, so nothing from the card's previous booking is left behind. The
     * via sections write the enabled state of mAcceptBtn one after another, so reordering them
     * changes which rule wins. The status block near the end sets the button's label and
     * visibility, but not its enabled state.
     */
    @Override
    public void onBindViewHolder(@NonNull final MyBookingsViewHolder holder, int position) {

        // Reads by position with no bounds check. RecyclerView binds only positions below
        // getItemCount, so the list must not shrink without a matching notify call.
        Booking booking = mBookingList.get(position);

        // The From line and the scheduled pickup time appear together only when pickup info
        // exists, and are hidden together otherwise.
        if (booking.getPickUpInfo() != null) {
            holder.mFromTV.setVisibility(View.VISIBLE);
            holder.mPickupTimeTV.setVisibility(View.VISIBLE);
            holder.mFromTV.setText("From :  "+ booking.getPickUpInfo().getLocation());
            // Pickup time type
            switch (booking.getPickUpInfo().getTimeType()) {
                // The time-type code picks the text. "at" and "by" both show time1 alone, "be"
                // shows time1 and time2 joined by " - ", and "as" shows ASAP without reading any
                // time. A code that matches no case sets no text, so the view keeps whatever it
                // showed before.
                case "at":
                    holder.mPickupTimeTV.setText(DateHelper.getFormattedDate(booking.getPickUpInfo().getTime1()));
                    break;
                // A "be" window formats each end separately with DateHelper, giving "<time1> -
                // <time2>". time2 is read only for this code.
                case "be":
                    holder.mPickupTimeTV.setText(DateHelper.getFormattedDate(booking.getPickUpInfo().getTime1())+" - "+DateHelper.getFormattedDate(booking.getPickUpInfo().getTime2()));
                    break;
                case "by":
                    holder.mPickupTimeTV.setText(DateHelper.getFormattedDate(booking.getPickUpInfo().getTime1()));
                    break;
                case "as":
                    holder.mPickupTimeTV.setText("ASAP");
                    break;
            }
        } else {
            // Without these GONE calls, a recycled card that last showed a booking with pickup
            // info would keep that booking's From line and time.
            holder.mFromTV.setVisibility(View.GONE);
            holder.mPickupTimeTV.setVisibility(View.GONE);
        }
        // Pickup contact info
        if (booking.getPickUpInfo() != null && booking.getPickUpInfo().getContactInfo() != null) {
            // The && short-circuits, so getContactInfo is never called on a null pickup. All three
            // rows are shown together, and a null field just leaves its row empty because
            // setText(null) shows no text.
            holder.mPickUpAddressTV.setVisibility(View.VISIBLE);
            holder.mPickUpCompanyNameTV.setVisibility(View.VISIBLE);
            holder.mPickUpContactNameTV.setVisibility(View.VISIBLE);
            holder.mPickUpAddressTV.setText(booking.getPickUpInfo().getContactInfo().getFullAddress());
            holder.mPickUpCompanyNameTV.setText(booking.getPickUpInfo().getContactInfo().getName());
            holder.mPickUpContactNameTV.setText(booking.getPickUpInfo().getContactInfo().getMainContact());
        } else {
            holder.mPickUpAddressTV.setVisibility(View.GONE);
            holder.mPickUpCompanyNameTV.setVisibility(View.GONE);
            holder.mPickUpContactNameTV.setVisibility(View.GONE);
        }

        // Stop information
        if (booking.getViaInfo() != null){
            // Runs only when via info exists. The Via heading and divider appear even if all three
            // stops turn out to be null.
            holder.mViaTV.setVisibility(View.VISIBLE);
            holder.mViaTV.setText("Via :");
            holder.mViaDivider.setVisibility(View.VISIBLE);
            // First write of the main button's enabled state for a booking with via info. Once
            // loaded, the stop 1 button shows and mAcceptBtn is enabled only if stop 1 has been
            // left. Before loading, or with no status, the stop button is hidden and mAcceptBtn is
            // enabled. The stop sections below may overwrite both.
            if (booking.getBookingStatus() != null) {
                if (booking.getBookingStatus().isLoaded()){
                    holder.mStop1Btn.setVisibility(View.VISIBLE);
                    // Example: loaded, stop 1 not yet left, no stop 2 or 3. This sets enabled to
                    // false and no later step re-enables it, so the main button stays disabled
                    // until stop 1 is left.
                    holder.mAcceptBtn.setEnabled(booking.getBookingStatus().isStop1Left());
                } else {
                    holder.mStop1Btn.setVisibility(View.GONE);
                    holder.mAcceptBtn.setEnabled(true);
                }
            } else {
                holder.mStop1Btn.setVisibility(View.GONE);
                holder.mAcceptBtn.setEnabled(true);
            }
            // Stop1
            if (booking.getViaInfo().getStop1Info() != null) {

                // The stop label appears only with a location. A stop without one still shows its
                // time, action and contact rows.
                if (booking.getViaInfo().getStop1Info().getLocation() != null) {
                    holder.mStop1TV.setVisibility(View.VISIBLE);
                    holder.mStop1TV.setText("Stop 1: " + booking.getViaInfo().getStop1Info().getLocation());
                } else {
                    holder.mStop1TV.setVisibility(View.GONE);
                }

                // Uses the same time-type codes as pickup. A null code hides the row instead of
                // reaching the switch.
                if (booking.getViaInfo().getStop1Info().getTimeType() != null) {
                    holder.mStop1TimeTV.setVisibility(View.VISIBLE);
                    switch (booking.getViaInfo().getStop1Info().getTimeType()) {
                        case "at":
                            holder.mStop1TimeTV.setText(DateHelper.getFormattedDate(booking.getViaInfo().getStop1Info().getTime1()));
                            break;
                        case "be":
                            holder.mStop1TimeTV.setText(DateHelper.getFormattedDate(booking.getViaInfo().getStop1Info().getTime1()) + " - " + DateHelper.getFormattedDate(booking.getViaInfo().getStop1Info().getTime2()));
                            break;
                        case "by":
                            holder.mStop1TimeTV.setText(DateHelper.getFormattedDate(booking.getViaInfo().getStop1Info().getTime1()));
                            break;
                        case "as":
                            holder.mStop1TimeTV.setText("ASAP");
                            break;
                    }
                } else {
                    holder.mStop1TimeTV.setVisibility(View.GONE);
                }

                // Once stop 1 is left, its button hides, the completed label shows and mAcceptBtn
                // is enabled again. Until then the button reads IN, and it switches to OUT once
                // the onsite flag is set. The button is shown here whatever the loaded state, so
                // before loading it stays visible unless the status block at the end hides it.
                if (booking.getBookingStatus() != null) {
                    if (booking.getBookingStatus().isStop1Left()) {
                        holder.mAcceptBtn.setEnabled(true);
                        holder.mStop1Btn.setVisibility(View.GONE);
                        holder.mStop1CompletedTV.setVisibility(View.VISIBLE);
                    } else {
                        if (booking.getBookingStatus().isStop1OnsitePickup()) {
                            holder.mStop1Btn.setVisibility(View.VISIBLE);
                            holder.mStop1CompletedTV.setVisibility(View.GONE);
                            holder.mStop1Btn.setText("OUT");
                        } else {
                            holder.mStop1Btn.setText("IN");
                            holder.mStop1Btn.setVisibility(View.VISIBLE);
                            holder.mStop1CompletedTV.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // With no status object, neither the stop button nor the completed label
                    // applies, and the main button stays enabled.
                    holder.mStop1Btn.setVisibility(View.GONE);
                    holder.mStop1CompletedTV.setVisibility(View.GONE);
                    holder.mAcceptBtn.setEnabled(true);
                }

                if (booking.getBookingStatus() != null) {
                    // The In and Out timestamps are independent. Each shows when its own time
                    // exists, so a stop can show In without Out.
                    if (booking.getBookingStatus().getStop1OnsiteAt() != null) {
                        holder.mStop1InTimeTV.setVisibility(View.VISIBLE);
                        // The label is "In " followed by DateHelper's formatted time. The colour
                        // and bold spans below cover characters 0 and 1, exactly the word In, and
                        // leave the time in the default style.
                        String time = "In " + DateHelper.getFormattedDate(booking.getBookingStatus().getStop1OnsiteAt());
                        SpannableString spannableStr = new SpannableString(time);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat
                                .getColor(context, R.color.blue));
                        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                        // The two span flags differ only in how a span would grow if text were
                        // inserted at its edges. They do not change how the label first draws.
                        spannableStr.setSpan(colorSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableStr.setSpan(boldSpan, 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        holder.mStop1InTimeTV.setText(spannableStr);
                    } else {
                        holder.mStop1InTimeTV.setVisibility(View.GONE);
                    }
                    if (booking.getBookingStatus().getStop1LeftAt() != null) {
                        holder.mStop1OutTimeTV.setVisibility(View.VISIBLE);
                        // Same styling for the time the stop was left, but the spans end at 3 to
                        // cover the three letters of "Out". Changing either word means changing
                        // these end offsets too.
                        String time = "Out " + DateHelper.getFormattedDate(booking.getBookingStatus().getStop1LeftAt());
                        SpannableString spannableStr = new SpannableString(time);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat
                                .getColor(context, R.color.blue));
                        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                        spannableStr.setSpan(colorSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableStr.setSpan(boldSpan, 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        holder.mStop1OutTimeTV.setText(spannableStr);
                    } else {
                        holder.mStop1OutTimeTV.setVisibility(View.GONE);
                    }
                } else {
                    holder.mStop1InTimeTV.setVisibility(View.GONE);
                    holder.mStop1OutTimeTV.setVisibility(View.GONE);
                }

                // The contact name and company name each hide on null. The address row is shown
                // whenever contact info exists.
                if (booking.getViaInfo().getStop1Info().getContactInfo() != null){
                    if (booking.getViaInfo().getStop1Info().getContactInfo().getMainContact() != null){
                        holder.mVia1Name.setVisibility(View.VISIBLE);
                        holder.mVia1Name.setText(booking.getViaInfo().getStop1Info().getContactInfo().getMainContact());
                    }else {
                        holder.mVia1Name.setVisibility(View.GONE);
                    }
                    if (booking.getViaInfo().getStop1Info().getContactInfo().getName() != null){
                        holder.mVia1CompanyName.setVisibility(View.VISIBLE);
                        holder.mVia1CompanyName.setText(booking.getViaInfo().getStop1Info().getContactInfo().getName());
                    }else {
                        holder.mVia1CompanyName.setVisibility(View.GONE);
                    }
                    // The address row is shown even for a null full address; the TextView then
                    // simply shows nothing.
                    holder.mVia1Address.setVisibility(View.VISIBLE);
                    holder.mVia1Address.setText(booking.getViaInfo().getStop1Info().getContactInfo().getFullAddress());
                } else {
                    holder.mVia1Address.setVisibility(View.GONE);
                    holder.mVia1CompanyName.setVisibility(View.GONE);
                    holder.mVia1Name.setVisibility(View.GONE);
                }
            } else {
                // With no stop 1, all of its rows and its button are hidden. The main button's
                // enabled state stays as the block above set it.
                holder.mStop1TV.setVisibility(View.GONE);
                holder.mStop1TimeTV.setVisibility(View.GONE);
                holder.mStop1Btn.setVisibility(View.GONE);
                holder.mStop1CompletedTV.setVisibility(View.GONE);
                holder.mStop1InTimeTV.setVisibility(View.GONE);
                holder.mStop1OutTimeTV.setVisibility(View.GONE);
                holder.mVia1Address.setVisibility(View.GONE);
                holder.mVia1CompanyName.setVisibility(View.GONE);
                holder.mVia1Name.setVisibility(View.GONE);
            }

            // Stop2
            if (booking.getViaInfo().getStop2Info() != null) {

                // Stop 2 repeats the stop 1 layout with one extra rule: its button is enabled only
                // after stop 1 is left, which keeps the stops in order.
                if (booking.getViaInfo().getStop2Info().getLocation() != null) {
                    holder.mStop2TV.setVisibility(View.VISIBLE);
                    holder.mStop2TV.setText("Stop 2: " + booking.getViaInfo().getStop2Info().getLocation());
                } else {
                    holder.mStop2TV.setVisibility(View.GONE);
                }

                // Once loaded, the stop 2 button shows and mAcceptBtn is disabled whatever stop
                // 1's state, overwriting the value the stop 1 section wrote. It is enabled again
                // below only when stop 2 is left.
                if (booking.getBookingStatus() != null) {
                    if (booking.getBookingStatus().isLoaded()){
                        holder.mStop2Btn.setVisibility(View.VISIBLE);
                        // Example: loaded, stop 1 left, stop 2 not left. The stop 1 section
                        // enabled mAcceptBtn, this step disables it and enables the stop 2 button,
                        // and the action section below keeps it disabled while labelling the stop
                        // button IN or OUT.
                        if (booking.getBookingStatus().isStop1Left()) {
                            holder.mStop2Btn.setEnabled(true);
                            holder.mAcceptBtn.setEnabled(false);
                        } else if (!booking.getBookingStatus().isStop1Left()){
                            holder.mStop2Btn.setEnabled(false);
                            holder.mAcceptBtn.setEnabled(false);
                        } else {
                            holder.mStop2Btn.setEnabled(false);
                            holder.mAcceptBtn.setEnabled(true);
                        }
                    } else {
                        // Before loading, the stop 2 button is hidden and the main button is
                        // enabled, as for stop 1.
                        holder.mStop2Btn.setVisibility(View.GONE);
                        holder.mAcceptBtn.setEnabled(true);
                    }
                } else {
                    holder.mStop2Btn.setVisibility(View.GONE);
                    holder.mAcceptBtn.setEnabled(true);
                }

                // Uses the same time-type codes as pickup. A null code hides the row.
                if (booking.getViaInfo().getStop2Info().getTimeType() != null) {
                    holder.mStop2TimeTV.setVisibility(View.VISIBLE);
                    switch (booking.getViaInfo().getStop2Info().getTimeType()) {
                        case "at":
                            holder.mStop2TimeTV.setText(DateHelper.getFormattedDate(booking.getViaInfo().getStop2Info().getTime1()));
                            break;
                        case "be":
                            holder.mStop2TimeTV.setText(DateHelper.getFormattedDate(booking.getViaInfo().getStop2Info().getTime1()) + " - " + DateHelper.getFormattedDate(booking.getViaInfo().getStop2Info().getTime2()));
                            break;
                        case "by":
                            holder.mStop2TimeTV.setText(DateHelper.getFormattedDate(booking.getViaInfo().getStop2Info().getTime1()));
                            break;
                        case "as":
                            holder.mStop2TimeTV.setText("ASAP");
                            break;
                    }
                } else {
                    holder.mStop2TimeTV.setVisibility(View.GONE);
                }

                // Follows the stop 1 rule. Once stop 2 is left, its completed label shows and the
                // main button is enabled. Until then the button reads IN, or OUT once the onsite
                // flag is set.
                if (booking.getBookingStatus() != null){
                    if (booking.getBookingStatus().isStop2Left()){
                        holder.mAcceptBtn.setEnabled(true);
                        holder.mStop2Btn.setVisibility(View.GONE);
                        holder.mStop2CompletedTV.setVisibility(View.VISIBLE);
                    } else {
                        if (booking.getBookingStatus().isStop2OnsitePickup()) {
                            holder.mStop2Btn.setText("OUT");
                            holder.mStop2Btn.setVisibility(View.VISIBLE);
                            holder.mStop2CompletedTV.setVisibility(View.GONE);
                        } else {
                            holder.mStop2Btn.setText("IN");
                            holder.mStop2Btn.setVisibility(View.VISIBLE);
                            holder.mStop2CompletedTV.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // With no status object, the stop 2 action rows are hidden and the main button
                    // is enabled.
                    holder.mAcceptBtn.setEnabled(true);
                    holder.mStop2Btn.setVisibility(View.GONE);
                    holder.mStop2CompletedTV.setVisibility(View.GONE);
                }

                // Same In and Out styling as stop 1: spans of length 2 for "In" and 3 for "Out".
                if (booking.getBookingStatus() != null){
                    if (booking.getBookingStatus().getStop2OnsiteAt() != null) {
                        holder.mStop2InTimeTV.setVisibility(View.VISIBLE);
                        String time = "In " + DateHelper.getFormattedDate(booking.getBookingStatus().getStop2OnsiteAt());
                        SpannableString spannableStr = new SpannableString(time);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat
                                .getColor(context, R.color.blue));
                        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                        spannableStr.setSpan(colorSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableStr.setSpan(boldSpan, 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        holder.mStop2InTimeTV.setText(spannableStr);
                    } else {
                        holder.mStop2InTimeTV.setVisibility(View.GONE);
                    }
                    if (booking.getBookingStatus().getStop2LeftAt() != null) {
                        holder.mStop2OutTimeTV.setVisibility(View.VISIBLE);
                        String time = "Out " + DateHelper.getFormattedDate(booking.getBookingStatus().getStop2LeftAt());
                        SpannableString spannableStr = new SpannableString(time);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat
                                .getColor(context, R.color.blue));
                        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                        spannableStr.setSpan(colorSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableStr.setSpan(boldSpan, 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        holder.mStop2OutTimeTV.setText(spannableStr);
                    } else {
                        holder.mStop2OutTimeTV.setVisibility(View.GONE);
                    }
                } else {
                    holder.mStop2InTimeTV.setVisibility(View.GONE);
                    holder.mStop2OutTimeTV.setVisibility(View.GONE);
                }

                // Same contact rules as stop 1. Name and company hide on null, and the address
                // shows whenever contact info exists.
                if (booking.getViaInfo().getStop2Info().getContactInfo() != null){
                    if (booking.getViaInfo().getStop2Info().getContactInfo().getMainContact() != null){
                        holder.mVia2Name.setVisibility(View.VISIBLE);
                        holder.mVia2Name.setText(booking.getViaInfo().getStop2Info().getContactInfo().getMainContact());
                    }else {
                        holder.mVia2Name.setVisibility(View.GONE);
                    }
                    if (booking.getViaInfo().getStop2Info().getContactInfo().getName() != null){
                        holder.mVia2CompanyName.setVisibility(View.VISIBLE);
                        holder.mVia2CompanyName.setText(booking.getViaInfo().getStop2Info().getContactInfo().getName());
                    }else {
                        holder.mVia2CompanyName.setVisibility(View.GONE);
                    }
                    holder.mVia2Address.setVisibility(View.VISIBLE);
                    holder.mVia2Address.setText(booking.getViaInfo().getStop2Info().getContactInfo().getFullAddress());
                } else {
                    holder.mVia2Address.setVisibility(View.GONE);
                    holder.mVia2CompanyName.setVisibility(View.GONE);
                    holder.mVia2Name.setVisibility(View.GONE);
                }
            } else {
                // With no stop 2, all of its rows and its button are hidden. The main button keeps
                // whatever the stop 1 section wrote.
                holder.mStop2TV.setVisibility(View.GONE);
                holder.mStop2TimeTV.setVisibility(View.GONE);
                holder.mStop2Btn.setVisibility(View.GONE);
                holder.mStop2CompletedTV.setVisibility(View.GONE);
                holder.mStop2InTimeTV.setVisibility(View.GONE);
                holder.mStop2OutTimeTV.setVisibility(View.GONE);
                holder.mVia2Address.setVisibility(View.GONE);
                holder.mVia2CompanyName.setVisibility(View.GONE);
                holder.mVia2Name.setVisibility(View.GONE);
            }

            // Stop3
            if (booking.getViaInfo().getStop3Info() != null) {

                // Stop 3 uses the stop 1 layout, and its button is gated on both earlier stops.
                if (booking.getViaInfo().getStop3Info().getLocation() != null) {
                    holder.mStop3TV.setVisibility(View.VISIBLE);
                    holder.mStop3TV.setText("Stop 3: " + booking.getViaInfo().getStop3Info().getLocation());
                } else {
                    holder.mStop3TV.setVisibility(View.GONE);
                }

                // Once loaded, the stop 3 button shows and the main button is first disabled. The
                // branches below then set both buttons from the left flags of stops 1 and 2.
                if (booking.getBookingStatus() != null){
                    if (booking.getBookingStatus().isLoaded()){
                        holder.mStop3Btn.setVisibility(View.VISIBLE);
                        holder.mAcceptBtn.setEnabled(false);
                        // Example: stops 1 and 2 both left, stop 3 not. This enables the stop 3
                        // button and keeps mAcceptBtn disabled, and the action section below
                        // leaves it disabled until stop 3 is left.
                        if (booking.getBookingStatus().isStop1Left() && booking.getBookingStatus().isStop2Left()) {
                            holder.mStop3Btn.setEnabled(true);
                            holder.mAcceptBtn.setEnabled(false);
                        } else if (!booking.getBookingStatus().isStop1Left() && !booking.getBookingStatus().isStop2Left()){
                            holder.mStop3Btn.setEnabled(false);
                            holder.mAcceptBtn.setEnabled(false);
                        } else if (!booking.getBookingStatus().isStop2Left()){
                            holder.mStop3Btn.setEnabled(false);
                            holder.mAcceptBtn.setEnabled(false);
                        } else {
                            holder.mStop3Btn.setEnabled(false);
                            holder.mAcceptBtn.setEnabled(true);
                        }
                    } else {
                        holder.mStop3Btn.setVisibility(View.GONE);
                        holder.mAcceptBtn.setEnabled(true);
                    }
                } else {
                    holder.mStop3Btn.setVisibility(View.GONE);
                    holder.mAcceptBtn.setEnabled(true);
                }

                // Uses the same time-type codes as pickup. A null code hides the row.
                if (booking.getViaInfo().getStop3Info().getTimeType() != null) {
                    holder.mStop3TimeTV.setVisibility(View.VISIBLE);
                    switch (booking.getViaInfo().getStop3Info().getTimeType()) {
                        case "at":
                            holder.mStop3TimeTV.setText(DateHelper.getFormattedDate(booking.getViaInfo().getStop3Info().getTime1()));
                            break;
                        case "be":
                            holder.mStop3TimeTV.setText(DateHelper.getFormattedDate(booking.getViaInfo().getStop3Info().getTime1()) + " - " + DateHelper.getFormattedDate(booking.getViaInfo().getStop3Info().getTime2()));
                            break;
                        case "by":
                            holder.mStop3TimeTV.setText(DateHelper.getFormattedDate(booking.getViaInfo().getStop3Info().getTime1()));
                            break;
                        case "as":
                            holder.mStop3TimeTV.setText("ASAP");
                            break;
                    }
                } else {
                    holder.mStop3TimeTV.setVisibility(View.GONE);
                }

                // Once stop 3 is left, the main button is enabled here. This is the last write of
                // its enabled state in the bind, because the sections that follow change only its
                // label and visibility.
                if (booking.getBookingStatus() != null){
                    if (booking.getBookingStatus().isStop3Left()){
                        holder.mAcceptBtn.setEnabled(true);
                        holder.mStop3Btn.setVisibility(View.GONE);
                        holder.mStop3CompletedTV.setVisibility(View.VISIBLE);
                    } else {
                        if (booking.getBookingStatus().isStop3OnsitePickup()) {
                            holder.mStop3Btn.setText("OUT");
                            holder.mStop3Btn.setVisibility(View.VISIBLE);
                            holder.mStop3CompletedTV.setVisibility(View.GONE);
                        } else {
                            holder.mStop3Btn.setText("IN");
                            holder.mStop3Btn.setVisibility(View.VISIBLE);
                            holder.mStop3CompletedTV.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.mStop3Btn.setVisibility(View.GONE);
                    holder.mStop3CompletedTV.setVisibility(View.GONE);
                    holder.mAcceptBtn.setEnabled(true);
                }

                // Same In and Out span offsets as the other stops, with the same blue colour from
                // the stored context.
                if (booking.getBookingStatus() != null){
                    if (booking.getBookingStatus().getStop3OnsiteAt() != null) {
                        holder.mStop3InTimeTV.setVisibility(View.VISIBLE);
                        String time = "In " + DateHelper.getFormattedDate(booking.getBookingStatus().getStop3OnsiteAt());
                        SpannableString spannableStr = new SpannableString(time);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat
                                .getColor(context, R.color.blue));
                        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                        spannableStr.setSpan(colorSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableStr.setSpan(boldSpan, 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        holder.mStop3InTimeTV.setText(spannableStr);
                    } else {
                        holder.mStop3InTimeTV.setVisibility(View.GONE);
                    }
                    if (booking.getBookingStatus().getStop3LeftAt() != null) {
                        holder.mStop3OutTimeTV.setVisibility(View.VISIBLE);
                        String time = "Out " + DateHelper.getFormattedDate(booking.getBookingStatus().getStop3LeftAt());
                        SpannableString spannableStr = new SpannableString(time);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat
                                .getColor(context, R.color.blue));
                        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                        spannableStr.setSpan(colorSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableStr.setSpan(boldSpan, 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        holder.mStop3OutTimeTV.setText(spannableStr);
                    } else {
                        holder.mStop3OutTimeTV.setVisibility(View.GONE);
                    }
                } else {
                    holder.mStop3InTimeTV.setVisibility(View.GONE);
                    holder.mStop3OutTimeTV.setVisibility(View.GONE);
                }

                // Same contact rules as the other stops, applied to the third stop's contact info.
                if (booking.getViaInfo().getStop3Info().getContactInfo() != null){
                    if (booking.getViaInfo().getStop3Info().getContactInfo().getMainContact() != null){
                        holder.mVia3Name.setVisibility(View.VISIBLE);
                        holder.mVia3Name.setText(booking.getViaInfo().getStop3Info().getContactInfo().getMainContact());
                    }else {
                        holder.mVia3Name.setVisibility(View.GONE);
                    }
                    if (booking.getViaInfo().getStop3Info().getContactInfo().getName() != null){
                        holder.mVia3CompanyName.setVisibility(View.VISIBLE);
                        holder.mVia3CompanyName.setText(booking.getViaInfo().getStop3Info().getContactInfo().getName());
                    }else {
                        holder.mVia3CompanyName.setVisibility(View.GONE);
                    }
                    holder.mVia3Address.setVisibility(View.VISIBLE);
                    holder.mVia3Address.setText(booking.getViaInfo().getStop3Info().getContactInfo().getFullAddress());
                }else {
                    holder.mVia3Address.setVisibility(View.GONE);
                    holder.mVia3CompanyName.setVisibility(View.GONE);
                    holder.mVia3Name.setVisibility(View.GONE);
                }
            } else {
                // With no stop 3, all of its rows and its button are hidden. The main button keeps
                // the state that the stop 1 and stop 2 sections wrote.
                holder.mStop3TV.setVisibility(View.GONE);
                holder.mStop3TimeTV.setVisibility(View.GONE);
                holder.mStop3Btn.setVisibility(View.GONE);
                holder.mStop3CompletedTV.setVisibility(View.GONE);
                holder.mStop3InTimeTV.setVisibility(View.GONE);
                holder.mStop3OutTimeTV.setVisibility(View.GONE);
                holder.mVia3Address.setVisibility(View.GONE);
                holder.mVia3CompanyName.setVisibility(View.GONE);
                holder.mVia3Name.setVisibility(View.GONE);
            }
        } else {
            // With no via info, every via heading, stop row, stop button, timestamp, completed
            // label and contact row is hidden. None of the stop gating applies.
            holder.mViaTV.setVisibility(View.GONE);
            holder.mStop1TV.setVisibility(View.GONE);
            holder.mStop2TV.setVisibility(View.GONE);
            holder.mStop3TV.setVisibility(View.GONE);
            holder.mStop1TimeTV.setVisibility(View.GONE);
            holder.mStop2TimeTV.setVisibility(View.GONE);
            holder.mStop3TimeTV.setVisibility(View.GONE);
            holder.mStop1Btn.setVisibility(View.GONE);
            holder.mStop2Btn.setVisibility(View.GONE);
            holder.mStop3Btn.setVisibility(View.GONE);
            holder.mViaDivider.setVisibility(View.GONE);
            holder.mStop1InTimeTV.setVisibility(View.GONE);
            holder.mStop1OutTimeTV.setVisibility(View.GONE);
            holder.mStop2InTimeTV.setVisibility(View.GONE);
            holder.mStop2OutTimeTV.setVisibility(View.GONE);
            holder.mStop3InTimeTV.setVisibility(View.GONE);
            holder.mStop3OutTimeTV.setVisibility(View.GONE);
            holder.mStop1CompletedTV.setVisibility(View.GONE);
            holder.mStop2CompletedTV.setVisibility(View.GONE);
            holder.mStop3CompletedTV.setVisibility(View.GONE);
            holder.mVia1Address.setVisibility(View.GONE);
            holder.mVia1CompanyName.setVisibility(View.GONE);
            holder.mVia1Name.setVisibility(View.GONE);
            holder.mVia2Address.setVisibility(View.GONE);
            holder.mVia2CompanyName.setVisibility(View.GONE);
            holder.mVia2Name.setVisibility(View.GONE);
            holder.mVia3Address.setVisibility(View.GONE);
            holder.mVia3CompanyName.setVisibility(View.GONE);
            holder.mVia3Name.setVisibility(View.GONE);
            // This is the only write of the enabled state for a booking without via info, so its
            // main button is never disabled.
            holder.mAcceptBtn.setEnabled(true);
        }

        // Delivery information; as for pickup, the rows are hidden without it.
        if (booking.getDeliveryInfo() != null) {
            // Delivery mirrors pickup. The To line and the time appear together only with delivery
            // info, and are hidden together otherwise.
            holder.mToTV.setVisibility(View.VISIBLE);
            holder.mDeliveredTimeTV.setVisibility(View.VISIBLE);
            holder.mToTV.setText("To : " + booking.getDeliveryInfo().getLocation());

            // Delivery time type
            switch (booking.getDeliveryInfo().getTimeType()) {
                // Same codes as pickup: "at" and "by" show time1, "be" shows a range, "as" shows
                // ASAP. Any other code leaves the previous text.
                case "at":
                    holder.mDeliveredTimeTV.setText(DateHelper.getFormattedDate(booking.getDeliveryInfo().getTime1()));
                    break;
                case "be":
                    holder.mDeliveredTimeTV.setText(DateHelper.getFormattedDate(booking.getDeliveryInfo().getTime1()) + " - " + DateHelper.getFormattedDate(booking.getDeliveryInfo().getTime2()));
                    break;
                case "by":
                    holder.mDeliveredTimeTV.setText(DateHelper.getFormattedDate(booking.getDeliveryInfo().getTime1()));
                    break;
                case "as":
                    holder.mDeliveredTimeTV.setText("ASAP");
                    break;
            }
        } else {
            holder.mToTV.setVisibility(View.GONE);
            holder.mDeliveredTimeTV.setVisibility(View.GONE);
        }
        // Delivery contact info
        if (booking.getDeliveryInfo() != null && booking.getDeliveryInfo().getContactInfo() != null) {
            // The same short-circuit as the pickup contact rows keeps getContactInfo from being
            // called on null delivery info.
            holder.mDeliveryAddressTV.setVisibility(View.VISIBLE);
            holder.mDeliveryCompanyNameTV.setVisibility(View.VISIBLE);
            holder.mDeliveryContactNameTV.setVisibility(View.VISIBLE);
            holder.mDeliveryAddressTV.setText(booking.getDeliveryInfo().getContactInfo().getFullAddress());
            holder.mDeliveryCompanyNameTV.setText(booking.getDeliveryInfo().getContactInfo().getName());
            holder.mDeliveryContactNameTV.setText(booking.getDeliveryInfo().getContactInfo().getMainContact());
        } else {
            holder.mDeliveryAddressTV.setVisibility(View.GONE);
            holder.mDeliveryCompanyNameTV.setVisibility(View.GONE);
            holder.mDeliveryContactNameTV.setVisibility(View.GONE);
        }

        // The order number needs to be non-null and non-empty. Otherwise the row is cleared rather
        // than hidden, so the view stays in the layout.
        if (booking.getOrderNum() != null && !booking.getOrderNum().isEmpty()) {
            holder.mLoadIdTV.setText("Order No : " + booking.getOrderNum());
        } else {
            holder.mLoadIdTV.setText("");
        }

        // Only null clears this row. An empty reference still shows the "Your Ref: " prefix.
        if (booking.getRefId() != null) {
            holder.mDriverRefIdTV.setText("Your Ref: " + booking.getRefId());
        } else {
            holder.mDriverRefIdTV.setText("");
        }

        // Same rule as the reference row: only a null shipment id clears the text, and an empty
        // one keeps the prefix.
        if (booking.getShipmentId() != null) {
            holder.mCustomerRefIdTV.setText("Pro#Shipment id: " + booking.getShipmentId());
        } else {
            holder.mCustomerRefIdTV.setText("");
        }

        // The revised banner follows the booking's transient revised flag. It is hidden whenever
        // the flag is false.
        if (booking.isTransientIsRevised()) {
            holder.mRevisedTV.setVisibility(View.VISIBLE);
        } else {
            holder.mRevisedTV.setVisibility(View.GONE);
        }
        // Each of the five stage rows shows only when its own flag is set, independent of the
        // others. A booking that is both accepted and loaded therefore shows both rows, each with
        // the time from its matching getter formatted by DateHelper.
        if (booking.getBookingStatus() != null) {
            if (booking.getBookingStatus().isPickup()){
                holder.mOnsiteAtTV.setVisibility(View.VISIBLE);
                holder.mOnsiteAtTV.setText(" On Site (Pickup) at " + DateHelper.getFormattedDate(booking.getBookingStatus().getPickUpAt()));
            } else {
                holder.mOnsiteAtTV.setVisibility(View.GONE);
            }
            if (booking.getBookingStatus().isLoaded()){
                holder.mLoadedAtTV.setVisibility(View.VISIBLE);
                holder.mLoadedAtTV.setText(" Loaded at " + DateHelper.getFormattedDate(booking.getBookingStatus().getLoadedAt()));
            } else {
                holder.mLoadedAtTV.setVisibility(View.GONE);
            }
            if (booking.getBookingStatus().isDelivery()){
                holder.mDeliveryAtTV.setVisibility(View.VISIBLE);
                holder.mDeliveryAtTV.setText(" On Site (Delivery) at " + DateHelper.getFormattedDate(booking.getBookingStatus().getDeliveryAt()));
            } else {
                holder.mDeliveryAtTV.setVisibility(View.GONE);
            }
            if (booking.getBookingStatus().isDelivered()){
                holder.mDeliveredAtTV.setVisibility(View.VISIBLE);
                holder.mDeliveredAtTV.setText(" Delivered at " + DateHelper.getFormattedDate(booking.getBookingStatus().getDeliveredAt()));
            } else {
                holder.mDeliveredAtTV.setVisibility(View.GONE);
            }
            if (booking.getBookingStatus().isAccepted()){
                holder.mAcceptedAtTV.setVisibility(View.VISIBLE);
                holder.mAcceptedAtTV.setText(" Accepted at " + DateHelper.getFormattedDate(booking.getBookingStatus().getAcceptedAt()));
            } else {
                holder.mAcceptedAtTV.setVisibility(View.GONE);
            }
        } else {
            // With no status object, all five stage rows are hidden.
            holder.mAcceptedAtTV.setVisibility(View.GONE);
            holder.mOnsiteAtTV.setVisibility(View.GONE);
            holder.mLoadedAtTV.setVisibility(View.GONE);
            holder.mDeliveryAtTV.setVisibility(View.GONE);
            holder.mDeliveredAtTV.setVisibility(View.GONE);
        }

        // Notes appear only when the string is non-null and non-empty.
        if (booking.getNotes() != null && !booking.getNotes().isEmpty()) {
            holder.mNotes.setVisibility(View.VISIBLE);
            String text = "Notes : " + booking.getNotes();
            SpannableString spannableStr = new SpannableString(text);
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            // The bold span covers characters 0 to 4 of "Notes : " plus the text, which is exactly
            // the word Notes. The colon and the note itself stay regular.
            spannableStr.setSpan(boldSpan, 0, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            holder.mNotes.setText(spannableStr);
        } else {
            holder.mNotes.setVisibility(View.GONE);
        }

        // A null item count hides the row; a non-null count shows it with its text.
        if (booking.getNoOfItems() != null) {
            holder.mNoOfItemsTV.setVisibility(View.VISIBLE);
            holder.mNoOfItemsTV.setText("No of items: " + booking.getNoOfItems());
        } else {
            holder.mNoOfItemsTV.setVisibility(View.GONE);
        }

        // The row shows whenever a weight exists. The text without a unit is written first, and
        // the switch below only overwrites it.
        if (booking.getGrossWeight() != null) {
            holder.mWeightTV.setVisibility(View.VISIBLE);
            holder.mWeightTV.setText("Weight: " + booking.getGrossWeight());
            if (booking.getGrossWightType() != null) {
                // Only the units "kg", "t" and "lb" are added to the weight label. For example, a
                // weight of 12 with unit "t" shows "Weight: 12 t". Any other or null unit shows
                // the weight alone.
                switch (booking.getGrossWightType()) {
                    case "kg":
                        holder.mWeightTV.setText("Weight: " + booking.getGrossWeight() + " kg");
                        break;
                    case "t":
                        holder.mWeightTV.setText("Weight: " + booking.getGrossWeight() + " t");
                        break;
                    case "lb":
                        holder.mWeightTV.setText("Weight: " + booking.getGrossWeight() + " lb");
                        break;
                }
            }
        } else {
            holder.mWeightTV.setVisibility(View.GONE);
        }

        // Final block: sets the main button's label and visibility, the notes button and the
        // completed text. A cancelled booking takes priority over any status and hides every
        // action button and stop completed label, whatever the via block set.
        if (booking.isCancelled()) {
            holder.mAcceptBtn.setVisibility(View.GONE);
            holder.mNotesBtn.setVisibility(View.GONE);
            holder.mStop1Btn.setVisibility(View.GONE);
            holder.mStop2Btn.setVisibility(View.GONE);
            holder.mStop3Btn.setVisibility(View.GONE);
            holder.mStop1CompletedTV.setVisibility(View.GONE);
            holder.mStop2CompletedTV.setVisibility(View.GONE);
            holder.mStop3CompletedTV.setVisibility(View.GONE);
            holder.mCompletedTV.setVisibility(View.VISIBLE);
            holder.mCompletedTV.setText("Load canceled by dispatcher.");
        } else if (booking.getBookingStatus() != null) {
            // A non-empty POD list shows Completed and hides both action buttons. An empty list
            // falls through to the flag checks. The stop buttons are left as the via block set
            // them.
            if (booking.getBookingStatus().getPod() != null && booking.getBookingStatus().getPod().size() > 0) {
                holder.mAcceptBtn.setVisibility(View.GONE);
                holder.mNotesBtn.setVisibility(View.GONE);
                holder.mCompletedTV.setVisibility(View.VISIBLE);
                holder.mCompletedTV.setText("Completed");
                StringBuilder stringBuilder = new StringBuilder();
                ArrayList<String> pods = booking.getBookingStatus().getPod();
                for (int i = 0; i < pods.size(); i++) {
                    stringBuilder.append("<a href=" + pods.get(i) + ">POD " + (i + 1) + "</a>");
                    if (i < pods.size() - 1) {
                        stringBuilder.append("<br/>");
                    }
                }
            } else if (booking.getBookingStatus().isDelivered()) {
                // Once delivered, the main button reads Upload POD and the notes button is shown.
                holder.mAcceptBtn.setVisibility(View.VISIBLE);
                holder.mAcceptBtn.setText("Upload POD");
                holder.mNotesBtn.setVisibility(View.VISIBLE);
                holder.mCompletedTV.setVisibility(View.GONE);
            } else if (booking.getBookingStatus().isDelivery()) {
                holder.mAcceptBtn.setVisibility(View.VISIBLE);
                holder.mAcceptBtn.setText("Delivered");
                holder.mNotesBtn.setVisibility(View.VISIBLE);
                holder.mCompletedTV.setVisibility(View.GONE);
            } else if (booking.getBookingStatus().isLoaded()) {
                holder.mAcceptBtn.setVisibility(View.VISIBLE);
                holder.mAcceptBtn.setText("Onsite for Delivery");
                holder.mNotesBtn.setVisibility(View.VISIBLE);
                holder.mCompletedTV.setVisibility(View.GONE);
            } else if (booking.getBookingStatus().isPickup()) {
                holder.mAcceptBtn.setVisibility(View.VISIBLE);
                holder.mAcceptBtn.setText("Loaded");
                holder.mNotesBtn.setVisibility(View.VISIBLE);
                holder.mCompletedTV.setVisibility(View.GONE);
                // Set stop btn visibility
                holder.mStop1Btn.setVisibility(View.GONE);
                holder.mStop2Btn.setVisibility(View.GONE);
                holder.mStop3Btn.setVisibility(View.GONE);
                // Set stop completed visibility
                holder.mStop1CompletedTV.setVisibility(View.GONE);
                holder.mStop2CompletedTV.setVisibility(View.GONE);
                holder.mStop3CompletedTV.setVisibility(View.GONE);
            } else if (booking.getBookingStatus().isAccepted()) {
                holder.mAcceptBtn.setVisibility(View.VISIBLE);
                holder.mAcceptBtn.setText("Onsite at Pickup");
                holder.mNotesBtn.setVisibility(View.VISIBLE);
                holder.mCompletedTV.setVisibility(View.GONE);
                // Set stop btn visibility
                holder.mStop1Btn.setVisibility(View.GONE);
                holder.mStop2Btn.setVisibility(View.GONE);
                holder.mStop3Btn.setVisibility(View.GONE);
                // Set stop completed visibility
                holder.mStop1CompletedTV.setVisibility(View.GONE);
                holder.mStop2CompletedTV.setVisibility(View.GONE);
                holder.mStop3CompletedTV.setVisibility(View.GONE);

            } else {
                // With no stage flag set, the card offers Accept booking and the notes button
                // stays hidden.
                holder.mAcceptBtn.setVisibility(View.VISIBLE);
                holder.mAcceptBtn.setText("Accept booking");
                holder.mNotesBtn.setVisibility(View.GONE);
                holder.mCompletedTV.setVisibility(View.GONE);
                // Set stop btn visibility
                holder.mStop1Btn.setVisibility(View.GONE);
                holder.mStop2Btn.setVisibility(View.GONE);
                holder.mStop3Btn.setVisibility(View.GONE);
                // Set stop completed visibility
                holder.mStop1CompletedTV.setVisibility(View.GONE);
                holder.mStop2CompletedTV.setVisibility(View.GONE);
                holder.mStop3CompletedTV.setVisibility(View.GONE);
            }
        } else {
            // A booking with no status object is shown the same way as one with no stage flag.
            holder.mAcceptBtn.setVisibility(View.VISIBLE);
            holder.mAcceptBtn.setText("Accept booking");
            holder.mNotesBtn.setVisibility(View.GONE);
            holder.mCompletedTV.setVisibility(View.GONE);
            // Set stop btn visibility
            holder.mStop1Btn.setVisibility(View.GONE);
            holder.mStop2Btn.setVisibility(View.GONE);
            holder.mStop3Btn.setVisibility(View.GONE);
            // Set stop completed visibility
            holder.mStop1CompletedTV.setVisibility(View.GONE);
            holder.mStop2CompletedTV.setVisibility(View.GONE);
            holder.mStop3CompletedTV.setVisibility(View.GONE);
        }
        // The contact link text is rebuilt on every bind. The underline covers length()
        // characters, so it follows the literal if that is edited.
        SpannableString spannableString = new SpannableString("View bookers contacts details");
        UnderlineSpan underlineSpan = new UnderlineSpan();
        spannableString.setSpan(underlineSpan, 0, spannableString.length(), 0);
        holder.mContactDetailsTV.setText(spannableString);

    }

    /**
     * Returns the list's current size. Positions 0 to size minus 1 are the only ones RecyclerView
     * binds.
     */
    @Override
    public int getItemCount() {
        return mBookingList.size();
    }

    /**
     * Holder for one card. It is a non-static inner class so its click handlers can reach the
     * adapter's listener. It finds each view once in the constructor, so binding needs no lookups.
     */
    public class MyBookingsViewHolder extends RecyclerView.ViewHolder {

        public TextView mCustomerIdTV;
        public TextView mRefIdTV;
        /**
         * References to the card's child views, filled once by the constructor and rewritten by
         * onBindViewHolder on every bind.
         */
        public TextView mFromTV;
        public TextView mPickUpAddressTV;
        public TextView mPickUpCompanyNameTV;
        public TextView mPickUpContactNameTV;
        public TextView mPickupTimeTV;
        public TextView mToTV;
        public TextView mDeliveryAddressTV;
        public TextView mDeliveryCompanyNameTV;
        public TextView mDeliveryContactNameTV;
        public TextView mDeliveredTimeTV;
        public TextView mLoadIdTV;
        public TextView mDriverRefIdTV;
        public TextView mCustomerRefIdTV;
        public TextView mNoOfItemsTV;
        public TextView mWeightTV;
        public TextView mContactDetailsTV;
        /**
         * The main action button. Its label, visibility and enabled state are all rewritten on
         * every bind.
         */
        public Button mAcceptBtn;
        public TextView mAcceptedAtTV;
        public TextView mOnsiteAtTV;
        public TextView mLoadedAtTV;
        public TextView mDeliveryAtTV;
        public TextView mDeliveredAtTV;
        public TextView mViaTV;
        public TextView mStop1TV;
        public TextView mStop2TV;
        public TextView mStop3TV;
        public TextView mStop1TimeTV;
        public TextView mStop2TimeTV;
        public TextView mStop3TimeTV;
        /**
         * The stop buttons are declared as TextView, so only TextView methods such as setText,
         * setEnabled and setVisibility are used on them.
         */
        public TextView mStop1Btn;
        public TextView mStop2Btn;
        public TextView mStop3Btn;
        public TextView mStop1InTimeTV;
        public TextView mStop2InTimeTV;
        public TextView mStop3InTimeTV;
        public TextView mStop1OutTimeTV;
        public TextView mStop2OutTimeTV;
        public TextView mStop3OutTimeTV;
        public TextView mStop1CompletedTV;
        public TextView mStop2CompletedTV;
        public TextView mStop3CompletedTV;
        public TextView mVia1Address;
        public TextView mVia2Address;
        public TextView mVia3Address;
        public TextView mVia1CompanyName;
        public TextView mVia2CompanyName;
        public TextView mVia3CompanyName;
        public TextView mVia1Name;
        public TextView mVia2Name;
        public TextView mVia3Name;
        public TextView mNotes;
        public TextView mRevisedTV;
        /**
         * A plain View used as a divider. Only its visibility changes.
         */
        public View mViaDivider;
        public Button mNotesBtn;
        public TextView mCompletedTV;

        /**
         * Looks up each child by id in the inflated card. If an id is absent from the layout,
         * findViewById returns null, and the first call on that field throws.
         */
        public MyBookingsViewHolder(@NonNull View itemView) {
            super(itemView);
            mFromTV = itemView.findViewById(R.id.from);
            mPickUpAddressTV = itemView.findViewById(R.id.from_add);
            mPickUpCompanyNameTV = itemView.findViewById(R.id.pickup_company_name);
            mPickUpContactNameTV = itemView.findViewById(R.id.pickup_contact_name);
            mPickupTimeTV = itemView.findViewById(R.id.pickup_time);
            mToTV = itemView.findViewById(R.id.to);
            mDeliveryAddressTV = itemView.findViewById(R.id.delivery_add);
            mDeliveryCompanyNameTV = itemView.findViewById(R.id.delivery_company_name);
            mDeliveryContactNameTV = itemView.findViewById(R.id.delivery_contact_name);
            mDeliveredTimeTV = itemView.findViewById(R.id.delivered_time);
            mLoadIdTV = itemView.findViewById(R.id.load_id);
            mDriverRefIdTV = itemView.findViewById(R.id.driver_ref_id);
            mCustomerRefIdTV = itemView.findViewById(R.id.customer_ref_id);
            mNoOfItemsTV = itemView.findViewById(R.id.no_of_item);
            mWeightTV = itemView.findViewById(R.id.weight);
            mContactDetailsTV = itemView.findViewById(R.id.contact_details);
            mAcceptBtn = itemView.findViewById(R.id.accept_btn);
            mAcceptedAtTV = itemView.findViewById(R.id.accepted_at);
            mOnsiteAtTV = itemView.findViewById(R.id.pickedup_at);
            mLoadedAtTV = itemView.findViewById(R.id.loaded_at);
            mDeliveryAtTV = itemView.findViewById(R.id.delivery_at);
            mDeliveredAtTV = itemView.findViewById(R.id.delivered_at);
            mViaTV = itemView.findViewById(R.id.via);
            mStop1TV = itemView.findViewById(R.id.stop1);
            mStop2TV = itemView.findViewById(R.id.stop2);
            mStop3TV = itemView.findViewById(R.id.stop3);
            mStop1TimeTV = itemView.findViewById(R.id.via_stop1_time);
            mStop2TimeTV = itemView.findViewById(R.id.via_stop2_time);
            mStop3TimeTV = itemView.findViewById(R.id.via_stop3_time);
            mStop1Btn = itemView.findViewById(R.id.stop1_btn);
            mStop2Btn = itemView.findViewById(R.id.stop2_btn);
            mStop3Btn = itemView.findViewById(R.id.stop3_btn);
            mStop1InTimeTV = itemView.findViewById(R.id.stop1_onsite_at);
            mStop2InTimeTV = itemView.findViewById(R.id.stop2_onsite_at);
            mStop3InTimeTV = itemView.findViewById(R.id.stop3_onsite_at);
            mStop1OutTimeTV = itemView.findViewById(R.id.stop1_left_at);
            mStop2OutTimeTV = itemView.findViewById(R.id.stop2_left_at);
            mStop3OutTimeTV = itemView.findViewById(R.id.stop3_left_at);
            mStop1CompletedTV = itemView.findViewById(R.id.stop1_completed);
            mStop2CompletedTV = itemView.findViewById(R.id.stop2_completed);
            mStop3CompletedTV = itemView.findViewById(R.id.stop3_completed);
            mVia1Address = itemView.findViewById(R.id.via1_add);
            mVia2Address = itemView.findViewById(R.id.via2_add);
            mVia3Address = itemView.findViewById(R.id.via3_add);
            mVia1CompanyName = itemView.findViewById(R.id.via1_company_name);
            mVia2CompanyName = itemView.findViewById(R.id.via2_company_name);
            mVia3CompanyName = itemView.findViewById(R.id.via3_company_name);
            mVia1Name = itemView.findViewById(R.id.via1_contact_name);
            mVia2Name = itemView.findViewById(R.id.via2_contact_name);
            mVia3Name = itemView.findViewById(R.id.via3_contact_name);
            mNotes = itemView.findViewById(R.id.notes);
            mRevisedTV = itemView.findViewById(R.id.revised_booking_tv);
            mViaDivider = itemView.findViewById(R.id.via_divider);
            mNotesBtn = itemView.findViewById(R.id.notes_btn);
            mCompletedTV = itemView.findViewById(R.id.completed);

            // Handlers are attached once per holder, not once per bind, so none of them captures a
            // booking. Each reads getAdapterPosition at tap time to name the current item.
            mContactDetailsTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION, which is -1, when the
                    // holder no longer maps to an item, for example during removal. That value is
                    // passed on unchanged.
                    mBookingListClickListener.onViewContactDetailsClick(getAdapterPosition());
                }
            });

            // One handler serves every label of the main button, from Accept booking to Upload
            // POD. Only the position is reported, not the label, so the stage has to be read from
            // the booking at that position.
            mAcceptBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBookingListClickListener.onAcceptButtonClick(getAdapterPosition());
                }
            });

            // Each stop button reports through its own callback. The framework does not deliver
            // clicks to a disabled view, so the gating set in onBindViewHolder also blocks these
            // callbacks.
            mStop1Btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBookingListClickListener.onViaStop1ButtonClick(getAdapterPosition());
                }
            });

            mStop2Btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBookingListClickListener.onViaStop2ButtonClick(getAdapterPosition());
                }
            });

            mStop3Btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBookingListClickListener.onViaStop3ButtonClick(getAdapterPosition());
                }
            });

            // The notes button is visible only in the accepted to delivered stages, so this
            // callback fires only from those states.
            mNotesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBookingListClickListener.onNotesButtonClick(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Callbacks the host implements. Each one receives only the adapter position of the tapped
     * card.
     */
    public interface OnBookingListClickListener {
        /**
         * Fired by the main button at every stage it labels, including the first acceptance.
         */
        public void onAcceptButtonClick(int position);

        /**
         * Fired by the underlined "View bookers contacts details" link shown on every card.
         */
        public void onViewContactDetailsClick(int position);

        /**
         * Fired by the notes button, which is hidden for new, completed and cancelled bookings.
         */
        public void onNotesButtonClick(int position);

        /**
         * Fired by the stop 1 button. It can be tapped only after loading, and it reads IN or OUT
         * depending on the onsite flag.
         */
        public void onViaStop1ButtonClick(int position);

        /**
         * Fired by the stop 2 button. Once loaded, it is enabled only after stop 1 has been left.
         */
        public void onViaStop2ButtonClick(int position);

        /**
         * Fired by the stop 3 button. Once loaded, it is enabled only after both stop 1 and stop 2
         * have been left.
         */
        public void onViaStop3ButtonClick(int position);
    }

}
