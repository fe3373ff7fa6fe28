/*
 * Attachment picker that shows a card of six option buttons with a circular reveal and hides it
 * with the reverse animation. reveal opens or closes the card around an anchor view and remembers
 * that anchor. After that, each option click reports the clicked view's id to the registered
 * listener and then toggles the card again around the same anchor. The revealed flag and the
 * card's visibility together track whether the card is open, and hide forces the closing path.
 */
package com.obrador.masolo.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.obrador.masolo.R;

public class AttachmentView extends RelativeLayout implements View.OnClickListener {


    //camera,gallery, audio, location, document, contact
    Context context;

    private CardView cardView;
    /**
     * Set true as soon as the opening animation starts but false only when the closing one ends,
     * so a toggle during closing runs the closing path again.
     */
    private boolean revealed = false;
    private View pendingView;

    private LinearLayout documentOption;
    private LinearLayout cameraOption;
    private LinearLayout galleryOption;
    private LinearLayout audioOption;
    private LinearLayout locationOption;
    private LinearLayout contactOption;

    private OnAttachmentClickListener clickListener;

    public AttachmentView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);

    }

    private void toggleReveal(final View v) {
        int width = cardView.getWidth();
        int height = cardView.getHeight();
        // Radius that reaches the card's far corner; for example, a 300 by 400 pixel card gives
        // 500.
        int hypot = (int) Math.hypot(width, height);
        // The centre takes the anchor's x in its parent and the card's bottom in its parent, and
        // both are used as coordinates inside the card.
        int x = (int) v.getX();
        int y = cardView.getBottom();
        if (!revealed) {
            final Animator a = ViewAnimationUtils.createCircularReveal(cardView, x, y, 0, hypot);
            // The card must be visible before the animation starts, or the reveal would run on a
            // hidden view and show nothing.
            cardView.setVisibility(VISIBLE);
            a.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // The options pop up while the card is still growing, not after it is fully
                    // shown.
                    animateOptions();
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            a.start();

            revealed = true;
        } else {
            final Animator reverse = ViewAnimationUtils.createCircularReveal(cardView, x, y, hypot, 0);
            reverse.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Hiding waits for the animation's end, because setting INVISIBLE earlier
                    // would cut the shrinking circle short; INVISIBLE, unlike GONE, keeps the
                    // card's layout space.
                    cardView.setVisibility(INVISIBLE);
                    revealed = false;
                }
            });
            reverse.start();
        }


    }

    private void animateOptions() {
        // All six options scale from 0 to full size together with the same timing.
        ObjectAnimator galleryOptionY = ObjectAnimator.ofFloat(galleryOption, "scaleY", 0f, 1);
        ObjectAnimator galleryOptionX = ObjectAnimator.ofFloat(galleryOption, "scaleX", 0f, 1);

        ObjectAnimator cameraOptionY = ObjectAnimator.ofFloat(cameraOption, "scaleY", 0f, 1);
        ObjectAnimator cameraOptionX = ObjectAnimator.ofFloat(cameraOption, "scaleX", 0f, 1);

        ObjectAnimator documentOptionY = ObjectAnimator.ofFloat(documentOption, "scaleY", 0f, 1);
        ObjectAnimator documentOptionX = ObjectAnimator.ofFloat(documentOption, "scaleX", 0f, 1);

        ObjectAnimator audioOptionY = ObjectAnimator.ofFloat(audioOption, "scaleY", 0f, 1);
        ObjectAnimator audioOptionX = ObjectAnimator.ofFloat(audioOption, "scaleX", 0f, 1);

        ObjectAnimator locationOptionY = ObjectAnimator.ofFloat(locationOption, "scaleY", 0f, 1);
        ObjectAnimator locationOptionX = ObjectAnimator.ofFloat(locationOption, "scaleX", 0f, 1);

        ObjectAnimator contactOptionY = ObjectAnimator.ofFloat(contactOption, "scaleY", 0f, 1);
        ObjectAnimator contactOptionX = ObjectAnimator.ofFloat(contactOption, "scaleX", 0f, 1);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(250);
        // AnticipateOvershoot dips slightly below zero, then passes full size before settling,
        // which gives a bounce within the 250 ms.
        animatorSet.setInterpolator(new AnticipateOvershootInterpolator());
        animatorSet.playTogether(galleryOptionX, galleryOptionY,
                cameraOptionX, cameraOptionY,
                audioOptionX, audioOptionY,
                documentOptionX, documentOptionY,
                locationOptionX, locationOptionY,
                contactOptionX, contactOptionY);
        animatorSet.start();
    }

    private void initViews(Context context) {
        // The view is inflated without a parent, so the layout root's params are dropped; they are
        // set explicitly below as full width and content height.
        View fragmentView = View.inflate(context, R.layout.attachments_items, null);
        LayoutParams layoutParams = new LayoutParams(android.widget.RelativeLayout.LayoutParams
                .MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        fragmentView.setLayoutParams(layoutParams);
        addView(fragmentView);

        //retrieve references
        cardView = fragmentView.findViewById(R.id.card_view_attachments);
        documentOption = fragmentView.findViewById(R.id.attachment_document);
        cameraOption = fragmentView.findViewById(R.id.attachment_camera);
        galleryOption = fragmentView.findViewById(R.id.attachment_gallery);
        audioOption = fragmentView.findViewById(R.id.attachment_audio);
        locationOption = fragmentView.findViewById(R.id.attachment_location);
        contactOption = fragmentView.findViewById(R.id.attachment_contact);

        //listeners
        documentOption.setOnClickListener(this);
        cameraOption.setOnClickListener(this);
        galleryOption.setOnClickListener(this);
        audioOption.setOnClickListener(this);
        locationOption.setOnClickListener(this);
        contactOption.setOnClickListener(this);

    }


    public void hide(View v) {
        // Forcing the flag to true makes toggleReveal take the closing branch whatever state the
        // card is in.
        this.revealed = true;
        this.toggleReveal(v);
    }

    public void reveal(View v) {
        // Opens the card if it is closed or closes it if it is open, then records v for later
        // option clicks.
        toggleReveal(v);
        pendingView = v;
    }

    @Override
    public void onClick(View v) {

        if (clickListener != null)
            clickListener.onAttachmentClick(v.getId());

        // This runs only once reveal has set an anchor; after that, every option click toggles
        // the card again.
        if (pendingView != null)
            toggleReveal(pendingView);
    }


    public boolean isShowing() {
        // Stays true while the closing animation runs, since the card turns INVISIBLE only when
        // that animation ends.
        return cardView.getVisibility() == VISIBLE;
    }


    public interface OnAttachmentClickListener {
        void onAttachmentClick(int id);
    }

    public void setOnAttachmentClick(final OnAttachmentClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
