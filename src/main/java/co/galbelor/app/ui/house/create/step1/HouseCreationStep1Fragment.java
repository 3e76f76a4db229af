/*
 * Step-1 screen where the user picks a floor count, which the presenter keeps between 1 and 20.
 * Taps on add and remove, and finished up and down swipes on the gesture area, go to the
 * presenter, which calls back updateFloorsCount to show the number and animate in a matching house
 * picture. The next button asks the presenter to store the count, and on success it calls
 * openNextStep. When a later step ends the wizard, its result comes in through onActivityResult
 * and finishWizard returns an OK result with the collected map and closes the activity. Views are
 * bound in onCreateView, so listeners can only be set from onViewCreated onward.
 */
package co.galbelor.app.ui.house.create.step1;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.galbelor.app.AppUtils;
import co.galbelor.app.R;
import co.galbelor.app.base.fragment.MvpFragment;
import co.galbelor.app.base.mvp.MvpView;
import co.galbelor.app.navigation.Navigator;

import com.github.pwittchen.swipe.library.Swipe;
import com.github.pwittchen.swipe.library.SwipeListener;

import java.util.HashMap;

public class HouseCreationStep1Fragment extends MvpFragment implements HouseCreationStep1View {

    /**
     * These view fields are assigned by ButterKnife.bind in onCreateView and stay non-private
     * because the binding class writes them directly.
     */
    @BindView(R.id.house_image)
    ImageView houseImageView;
    @BindView(R.id.floors_count)
    TextView floorsCountTextView;
    @BindView(R.id.remove)
    ImageView removeimageView;
    @BindView(R.id.add)
    ImageView addImageView;
    @BindView(R.id.gesture_layout)
    View gestureLayout;
    @BindView(R.id.next_btn)
    AppCompatButton nextBtn;

    private View.OnClickListener addClickListener = this::onAddClicked;
    private View.OnClickListener removeClickListener = this::onRemoveClicked;
    private View.OnClickListener nextClickListener = this::onNextClicked;


    /**
     * Each handler casts the inherited presenter field to the step-1 presenter, which checks the
     * limits and then calls back into this view.
     */
    private void onAddClicked(View view) {
        ((HouseCreationStep1Presenter) presenter).incrementFloors();
    }

    private void onRemoveClicked(View view) {
        ((HouseCreationStep1Presenter) presenter).decrementFloors();
    }

    private void onNextClicked(View view) {
        ((HouseCreationStep1Presenter) presenter).createHouse();
    }

    public static HouseCreationStep1Fragment newInstance() {
        HouseCreationStep1Fragment hf = new HouseCreationStep1Fragment();
        return hf;
    }

    protected HouseCreationStep1View getStepView() {
        return this;
    }

    @Override
    protected MvpView getPresenterView() {
        return getStepView();
    }

    /**
     * Plays a hop on the house image: it rises 75 px in 150 ms with an anticipate-overshoot curve,
     * swaps to the new drawable, then falls back to 0 in 150 ms while accelerating, about 300 ms
     * in all.
     */
    public void animateHouseImage(@DrawableRes final int drawableRes) {
        final Animator animator1 = ObjectAnimator.ofFloat(houseImageView, View.TRANSLATION_Y, 0, -75).setDuration(150);
        animator1.setInterpolator(new AnticipateOvershootInterpolator());
        animator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // The drawable changes only when the rise ends, so the swap happens at the top of
                // the motion.
                houseImageView.setImageResource(drawableRes);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

        // Starting from -75, where the first animator ends, avoids a jump between the two parts.
        Animator animator2 = ObjectAnimator.ofFloat(houseImageView, View.TRANSLATION_Y, -75, 0).setDuration(150);
        animator2.setInterpolator(new AccelerateInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animator1, animator2);
        animatorSet.start();
    }

    /**
     * The presenter calls this once the floor count is saved; it opens step 2.
     */
    @Override
    public void openNextStep() {
        Navigator.openHouseCreationStep2(this);
    }

    /**
     * Counts 1 to 5 each map to their own drawable (1 to house_image_5, 2 to house_image_1, and so
     * on), and any other count, such as 6 to 20, maps to house_image_next. Example: a count of 3
     * shows "3" and animates to house_image_2.
     */
    @Override
    public void updateFloorsCount(int floorsCount) {
        floorsCountTextView.setText(String.valueOf(floorsCount));
        if (floorsCount == 1) {
            animateHouseImage(R.drawable.house_image_5);
        } else if (floorsCount == 2) {
            animateHouseImage(R.drawable.house_image_1);
        } else if (floorsCount == 3) {
            animateHouseImage(R.drawable.house_image_2);
        } else if (floorsCount == 4) {
            animateHouseImage(R.drawable.house_image_3);
        } else if (floorsCount == 5) {
            animateHouseImage(R.drawable.house_image_4);
        } else {
            animateHouseImage(R.drawable.house_image_next);
        }
    }

    /**
     * Uses the intent that started this activity as the result and adds the closeWizard message
     * and the map. These are the keys a presenter reads in its own handleActivityResult, so each
     * wizard screen can close in turn.
     */
    @Override
    public void finishWizard(HashMap<String, Object> bundle) {
        Activity context = requireActivity();
        Intent output = context.getIntent();
        Bundle b = new Bundle();
        b.putString("EXTRA_MESSAGE", "closeWizard");
        b.putSerializable("EXTRA_MAP", bundle);
        output.putExtras(b);
        context.setResult(Activity.RESULT_OK, output);
        context.finish();
    }

    /**
     * Every result is forwarded, and the presenter acts only on request code 2001 with RESULT_OK
     * and the closeWizard message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((HouseCreationStep1Presenter) presenter).handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Injection runs in onCreate, before the view callbacks, so the presenter is set before
        // clicks or results arrive.
        createComponent().inject(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.fragment_house_creation_step1, container, false);
        unbinder = ButterKnife.bind(this, rootLayout);
        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.setCurrentScreen(getActivity(), getString(R.string.create_house_screen));
        getArguments();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        removeimageView.setOnClickListener(removeClickListener);
        addImageView.setOnClickListener(addClickListener);
        nextBtn.setOnClickListener(nextClickListener);

        // A detector is made for each created view. Only the finished up and down swipes act,
        // adding or removing a floor within the same limits as the buttons.
        Swipe swipe = new Swipe();
        swipe.setListener(new SwipeListener() {

            @Override
            public void onSwipingLeft(MotionEvent event) {
            }

            @Override
            public void onSwipedLeft(MotionEvent event) {
            }

            @Override
            public void onSwipingRight(MotionEvent event) {
            }

            @Override
            public void onSwipedRight(MotionEvent event) {
            }

            @Override
            public void onSwipingUp(MotionEvent event) {
            }

            @Override
            public void onSwipedUp(MotionEvent event) {
                ((HouseCreationStep1Presenter) presenter).incrementFloors();
            }

            @Override
            public void onSwipingDown(MotionEvent event) {
            }

            @Override
            public void onSwipedDown(MotionEvent event) {
                ((HouseCreationStep1Presenter) presenter).decrementFloors();
            }

        });
        // Returning true consumes each event, including ACTION_DOWN, so the gesture area keeps
        // receiving the rest of the swipe sequence.
        gestureLayout.setOnTouchListener((view1, motionEvent) -> {
            swipe.dispatchTouchEvent(motionEvent);
            return true;
        });
    }
}
