/*
 * Shows a fixed menu whose titles and icons come from two resource arrays and passes the tapped
 * title to the host activity. onAttach requires the host to implement OnItemOtherSelectedListener,
 * onCreateView builds the adapter from the arrays, and the click listener forwards
 * menutitles[position] only for clicks whose kind is -1.
 */
package com.app.pocketbnb.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.pocketbnb.OnRecyclerViewItemClickListener;
import com.app.pocketbnb.R;
import com.app.pocketbnb.adapter.OtherItemsAdapter;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OtherFragment.OnItemOtherSelectedListener}
 *
 */
public class OtherFragment extends Fragment {
    private static final String TAG = OtherFragment.class.getSimpleName();

    private RecyclerView recycleViewHome;

    /**
     * Indexed by the click position, so its order must match the rows the adapter builds from the
     * same arrays.
     */
    private String[] menutitles;
    private TypedArray menuIcons;

    private OtherItemsAdapter otherItemsAdapter;
    private Activity mActivity;
    private OnItemOtherSelectedListener onItemOtherSelectedListener;

    public OtherFragment() {
        // Required empty public constructor
    }

    public static OtherFragment newInstance() {
        return new OtherFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach");
        mActivity = (Activity) context;
        // Casting here fails fast: a host without the interface gets a ClassCastException naming
        // it at attach time, not on the first tap.
        try {
            onItemOtherSelectedListener = (OnItemOtherSelectedListener) mActivity;
        } catch (ClassCastException e) {
            throw new ClassCastException(mActivity.toString() + " must implement OnItemOtherSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_other, container, false);

        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();

        recycleViewHome = view.findViewById(R.id.recycle_view);

        // Both arrays are read again each time the view is created and handed to the adapter
        // together.
        menutitles = getResources().getStringArray(R.array.other_list_title);
        menuIcons = getResources().obtainTypedArray(R.array.other_list_icon);
        otherItemsAdapter = new OtherItemsAdapter(menutitles, menuIcons);

        recycleViewHome.setAdapter(otherItemsAdapter);
        recycleViewHome.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));

        otherItemsAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onRecyclerViewItemClicked(int position, int kind) {
                // Only kind -1 is forwarded; any other kind the adapter reports is ignored here.
                if(kind == -1){
                    if(onItemOtherSelectedListener != null) {
                        onItemOtherSelectedListener.onItemOtherSelected(menutitles[position]);
                    }
                }
            }
        });

        return view;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * the activity.
     */
    public interface OnItemOtherSelectedListener {
        /**
         * Receives the text of the chosen entry's title, so the host tells entries apart by that
         * resource string.
         */
        void onItemOtherSelected(String title);
    }
}
