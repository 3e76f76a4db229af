/*
 * Lets the user pick one category for a house and floor and then go on to the next step. onResume
 * hands the ids to ViewCategoryPresenter, which sends the categories back through showCategories.
 * Tapping a row records the chosen slug in the presenter. The button then either opens the next
 * screen or shows a message when nothing is chosen. That screen's result returns through
 * onActivityResult to the presenter, which can call onSaveResult to finish this activity with a
 * local id.
 */
package co.galbelor.app.ui.view.category;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.galbelor.app.AppUtils;
import co.galbelor.app.R;
import co.galbelor.app.base.fragment.MvpFragment;
import co.galbelor.app.base.mvp.MvpView;
import co.galbelor.app.data.models.RCategory;
import co.galbelor.app.navigation.Navigator;

import io.realm.OrderedRealmCollection;

public class ViewCategoryFragment extends MvpFragment implements CategoryView {

    @BindView(R.id.rv)
    RecyclerView mRv;
    @BindView(R.id.newViewBtn)
    AppCompatButton newViewBtn;

    /**
     * Forwards a tapped row to the presenter, which keeps only the category's slug.
     */
    private ViewCategoriesListAdapter.CategorySelectListener categoryListener = new ViewCategoriesListAdapter.CategorySelectListener() {
        @Override
        public void onCategorySelected(RCategory category) {
            ((ViewCategoryPresenter) presenter).selectCategory(category);
        }
    };

    private View.OnClickListener newViewClickListener = v -> {
        onNewViewClicked(v);
    };

    private ViewCategoriesListAdapter adapter;

    private void finishWithResult(String localId) {
        // The activity's launching intent is reused as the result, so its original extras go back
        // along with the two added here.
        Intent i = getActivity().getIntent();
        Bundle extras = new Bundle();
        extras.putString("EXTRA_MESSAGE", "");
        extras.putString("EXTRA_LOCAL_ID", localId);

        i.putExtras(extras);
        getActivity().setResult(Activity.RESULT_OK, i);
        getActivity().finish();
    }


    private void onNewViewClicked(View v) {
        ((ViewCategoryPresenter) presenter).submit();
    }

    public static ViewCategoryFragment newInstance(String houseId, String floorId) {
        ViewCategoryFragment fragment = new ViewCategoryFragment();
        Bundle args = new Bundle();
        args.putString("ARG_HOUSE_ID", houseId);
        args.putString("ARG_FLOOR_ID", floorId);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupLayoutManager() {
        // The integer resource can differ by configuration: a value of 1 or less gives a vertical
        // list, while for example 3 gives a three-column grid.
        int cols = getResources().getInteger(2131296260);
        RecyclerView.LayoutManager layoutManager;
        if (cols <= 1) {
            layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        } else {
            layoutManager = new GridLayoutManager(context, cols);
        }
        mRv.setLayoutManager(layoutManager);
    }

    @Override
    protected MvpView getPresenterView() {
        asView();
        return this;
    }

    protected CategoryView asView() {
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((ViewCategoryPresenter) presenter).onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The column count is read again here so the list can change shape on rotation without the
        // view being recreated.
        setupLayoutManager();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createComponent().inject(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(2131427415, container, false);

        unbinder = ButterKnife.bind(this, view);

        setupLayoutManager();
        // setHasFixedSize tells RecyclerView that its own size does not depend on the adapter's
        // contents, so item changes do not relayout the list itself.
        mRv.setHasFixedSize(true);

        return view;

    }


    @Override
    public void onResume() {
        super.onResume();
        AppUtils.setCurrentScreen(getActivity(), getString(2131689726));

        // Each resume passes the ids again, which also reloads the categories, while the presenter
        // keeps only the ids from its first call.
        if (getArguments() != null) {

            String houseId = getArguments().getString("ARG_HOUSE_ID");
            String floorId = getArguments().getString("ARG_FLOOR_ID");
            ((ViewCategoryPresenter) presenter).setIds(houseId, floorId);

        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        newViewBtn.setOnClickListener(newViewClickListener);
    }

    @Override
    public void openNewView(String houseId, String floorId, String categoryId) {
        Navigator.openViewName(this, houseId, floorId, categoryId);
    }

    @Override
    public void showCategories(OrderedRealmCollection<RCategory> list) {
        // Each call builds a fresh adapter with no highlighted row, while the presenter still
        // holds any slug chosen earlier.
        adapter = new ViewCategoriesListAdapter(list, mRv, getActivity(), categoryListener);
        mRv.setAdapter(adapter);
        adapter.setLoadMoreDisabled(true);
    }

    @Override
    public void onSaveResult(boolean success, String localId) {
        if (success) {
            finishWithResult(localId);
        } else {
            // On failure the activity stays open and a dialog is shown instead of a result.
            Navigator.showIconDialogWithStyle(this, 2131165357, getString(2131689730),
                    getString(2131689729), null, 9878);
        }
    }

    @Override
    public void showEmptyMessage() {
        // Shown when submit runs while no category has been chosen.
        showMessageRes(2131689555);
    }
}
