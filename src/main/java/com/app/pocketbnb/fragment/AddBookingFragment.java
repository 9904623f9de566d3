/*
 * Shows a month calendar in range mode so the user can pick the first and last day of a booking,
 * and forwards that pair as text when the host wizard calls doForward. The host activity must
 * implement OnSelectedDateListener, which onAttach checks, and it receives both days formatted as
 * yyyy-MM-dd. The last selection is kept on the fragment instance, so a rebuilt view highlights
 * the same range again.
 */
package com.app.pocketbnb.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.app.pocketbnb.BookingWizard;
import com.app.pocketbnb.R;
import com.squareup.timessquare.CalendarPickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link AddBookingFragment.OnSelectedDateListener} interface
 * to handle interaction events.
 */
public class AddBookingFragment extends Fragment implements BookingWizard {
    /**
     * Used only as the log tag in this class.
     */
    private static final String TAG = AddBookingFragment.class.getSimpleName();

    private static final String DATE_FORMAT_REQUEST = "yyyy-MM-dd";

    /**
     * Formats both reported days with the pattern above, e.g. a four-digit year, then two-digit
     * month and day, joined by hyphens.
     */
    private SimpleDateFormat myFormat = new SimpleDateFormat(DATE_FORMAT_REQUEST);
    private CalendarPickerView calendar;
    /**
     * Holds the picker's selection as read in doForward; it lives on the fragment instance, so it
     * outlasts the view and drives the restore in onCreateView.
     */
    private List<Date> selected_date = new ArrayList<>();
    /**
     * Only the first and last entries of selected_date, which is enough to re-highlight a range in
     * the picker.
     */
    private List<Date> selected_date_range = new ArrayList<Date>();

    private Button btn_forward;
    private Button btn_back;


    private String toDate;
    private String fromDate;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;


    /**
     * Set in onAttach; doForward reports nothing while it is null.
     */
    private OnSelectedDateListener onSelectedDateListener;
    private Activity mActivity;

    public AddBookingFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AddBookingFragment.
     */
    public static AddBookingFragment newInstance(String param1, String param2) {
        AddBookingFragment fragment = new AddBookingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach");

        // The context is cast to an Activity and then to the listener; a host that lacks the
        // interface fails here with a message naming it, not later in doForward.
        mActivity = (Activity) context;
        try {
            onSelectedDateListener = (OnSelectedDateListener) mActivity;
        } catch (ClassCastException e) {
            throw new ClassCastException(mActivity.toString()
                    + " must implement OnSelectedDateListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_booking, container, false);

        // hide the action bar
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

        // The picker starts on day 1 of the current month (the time of day is left as it is), so
        // earlier days in that month show but fall outside the range.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // Despite its name, this end bound is two years after now.
        Calendar last_year = Calendar.getInstance();
        last_year.add(Calendar.YEAR, 2);


        calendar = (CalendarPickerView) view.findViewById(R.id.calendar_view);
        // Non-empty only after a doForward, so on the first display the picker opens with nothing
        // selected.
        if(selected_date.size() > 0){
            selected_date_range.clear();
            selected_date_range.add(selected_date.get(0));
            selected_date_range.add(selected_date.get(selected_date.size()-1));


            calendar.init(cal.getTime(), last_year.getTime())
                    .inMode(CalendarPickerView.SelectionMode.RANGE)
                    .withSelectedDates(selected_date_range);
        }else{

            calendar.init(cal.getTime(), last_year.getTime())
                    .inMode(CalendarPickerView.SelectionMode.RANGE);
        }

        // An empty handler means taps on dates outside the allowed range do nothing here.
        calendar.setOnInvalidDateSelectedListener(new CalendarPickerView.OnInvalidDateSelectedListener() {
            @Override public void onInvalidDateSelected(Date date) {
                // Invalid dates are ignored
            }
        });

        return view;
    }

    @Override
    public void doForward() {
        // Reads whatever the picker currently holds, and this list is what the restore path above
        // uses next time the view is built.
        selected_date = calendar.getSelectedDates();

        // At least two entries are needed, so a single tapped day is refused with a hint, just
        // like an empty selection.
        if(selected_date.size()>1){
            if (onSelectedDateListener != null) {
                // The first and last entries are the arrival and departure days, whatever lies
                // between them.
                fromDate = myFormat.format(selected_date.get(0));
                toDate = myFormat.format(selected_date.get(selected_date.size()-1));

                onSelectedDateListener.onSelectedDate(fromDate, toDate);
            }
        } else {
            Toast.makeText(mActivity, getResources().getString(R.string.bookingSelectionDateInfo), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnSelectedDateListener {
        /**
         * Receives the first and last day as yyyy-MM-dd text.
         */
        void onSelectedDate(String from, String to);
    }
}
