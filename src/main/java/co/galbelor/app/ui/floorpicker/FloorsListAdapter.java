/*
 * Adapts a Realm collection of floors for the picker list, built on RealmLoadMoreAdapter.
 * createItemViewHolder inflates a row, and bindItem puts the floor at that position into the
 * holder and shows its name. A tap on the row passes that floor to the FloorClickListener given at
 * construction.
 */
package co.galbelor.app.ui.floorpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.galbelor.app.R;
import co.galbelor.app.data.models.RFloor;
import co.galbelor.app.paging.RealmLoadMoreAdapter;

import io.realm.OrderedRealmCollection;

public class FloorsListAdapter extends RealmLoadMoreAdapter<RFloor> {
    /**
     * Shared by every holder, which can reach it because ViewHolder is an inner, non-static class.
     */
    private FloorClickListener floorClickListener;

    public FloorsListAdapter(@Nullable OrderedRealmCollection<RFloor> data,
                            @NonNull RecyclerView recyclerView,
                            Context context,
                            FloorClickListener floorClickListener)
    {
        super(data, recyclerView);

        this.floorClickListener = floorClickListener;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        ViewHolder handler = (ViewHolder) holder;
        // The holder keeps the bound floor so that onClick reports the item the row shows now, not
        // the one it showed first.
        handler.floor = getItems().get(position);
        handler.bindData();
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(2131427474, parent, false);
        return new ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.floor_name_text_view)
        TextView floorNameTextView;

        RFloor floor;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindData() {
            floorNameTextView.setText(floor.readName());
        }

        @OnClick(R.id.container)
        void onClick() {
            // The floor passed on is whichever one bindItem set last; the picker's presenter
            // treats a null or invalid floor as a cancel.
            floorClickListener.onFloorClick(floor);
        }
    }

    /**
     * FloorPickerFragment implements this with a lambda that forwards the floor to its presenter.
     */
    public interface FloorClickListener {
        void onFloorClick(RFloor floor);
    }
}
