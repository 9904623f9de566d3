package com.app.pocketbnb;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.app.pocketbnb.application.AppController;
import com.app.pocketbnb.receiver.ConnectivityReceiver;

/**
 * Base for screens that show a connectivity banner above their content. Subclasses must call
 * setContentView before super.onCreate, because the views are looked up here. The layout must
 * contain labelUserInfo and a ViewGroup with id content_layout.
 */
public abstract class AbsBaseActivity extends AppCompatActivity implements
        ConnectivityReceiver.ConnectivityReceiverListener, Animation.AnimationListener {

    protected ViewGroup container;
    private TextView infoConnectionLabel;
    private ConnectivityReceiver mConnectivityReceiver;
    /**
     * True while the banner is hidden. It becomes false after a slide down and true again only
     * when the slide-up animation ends.
     */
    private Boolean animationAlreadyClosed = true;
    private Context mContext = this;
    private Animation animSlideDown, animSlideUp;

    /**
     * Called when onCreate finds a connection, and after the slide-up animation finishes.
     */
    public abstract void onConnectionRestablished();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // let activity call onConnectionRestablished() in case of internet connected
        super.onCreate(savedInstanceState);
        mConnectivityReceiver = new ConnectivityReceiver();
        infoConnectionLabel = (TextView) findViewById(R.id.labelUserInfo);
        container = (ViewGroup) findViewById(R.id.content_layout);

        boolean isConnected = ConnectivityReceiver.isConnectedToInternet(this);
        if (isConnected) {
            infoConnectionLabel.setVisibility(View.GONE);
            onConnectionRestablished();
        } else {
            animationSlideDown();
            animationAlreadyClosed = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // register connection status listener
        AppController.getInstance().setConnectivityListener(this);
        // do not let the Animation Closed twice, also from Receiver !
        if (ConnectivityReceiver.isConnectedToInternet(this) &&
                !animationAlreadyClosed)
            animationSlideUp();

        // Registered here and unregistered in onPause, so the receiver is live only while the
        // activity is in the foreground.
        registerReceiver(mConnectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mConnectivityReceiver);
        super.onPause();
    }

    private void animationSlideUp() {
        animSlideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        infoConnectionLabel.setText(R.string.connected_to_internet);
        infoConnectionLabel.setBackgroundColor(
                ContextCompat.getColor(mContext, R.color.connected_to_internet));

        // This is the code snippet that does a smooth sliding animation of the
        // Content View back up to its original position.

        ObjectAnimator yAnim = ObjectAnimator.ofFloat(container, "translationY", 0);
        yAnim.setDuration(1000);

        infoConnectionLabel.setVisibility(View.VISIBLE);
        // Only slide up gets the listener, so onAnimationEnd fires only after it. That is why
        // onAnimationEnd can mark the banner closed and notify.
        animSlideUp.setAnimationListener(this);
        infoConnectionLabel.startAnimation(animSlideUp);
        yAnim.start();
    }

    private void animationSlideDown() {
        animSlideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        infoConnectionLabel.setText(R.string.please_connect_to_internet);
        infoConnectionLabel.setBackgroundColor(
                ContextCompat.getColor(mContext, R.color.no_internet_connection));

        // This is the code snippet that does a smooth sliding animation of the
        // Content View down by the height of the label.

        ObjectAnimator yAnim = ObjectAnimator.ofFloat(container, "translationY",
                getResources().getDimension(R.dimen.animation_label_height));
        yAnim.setDuration(1000);

        infoConnectionLabel.setVisibility(View.VISIBLE);
        infoConnectionLabel.startAnimation(animSlideDown);
        yAnim.start();
    }

    /* Callback will be triggered when there is change in
    network connection
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (isConnected) {
            if (!animationAlreadyClosed)
                animationSlideUp();
        } else {
            animationSlideDown();
            animationAlreadyClosed = false;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        /* When the slide up animation ends we hide the
         * label and notify the activity that the connection is back
        */
        infoConnectionLabel.setVisibility(View.GONE);
        animationAlreadyClosed = true;
        onConnectionRestablished();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
