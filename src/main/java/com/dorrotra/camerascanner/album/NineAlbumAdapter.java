/*
 * Shows one album's photos as square rounded thumbnails in a grid and turns taps into presenter
 * calls. items is the album's own photos list, not a copy, so changes made to that list show after
 * the next refresh. Each bind loads the image with Glide, sets the pick number, and reveals the
 * picked or unpicked indicator once the image is ready.
 */
package com.dorrotra.camerascanner.album;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dorrotra.camerascanner.GlideApp;
import com.dorrotra.camerascanner.MainApplication;
import com.dorrotra.camerascanner.R;
import com.dorrotra.camerascanner.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class NineAlbumAdapter extends RecyclerView.Adapter<NineAlbumAdapter.ViewHolder> {
    AlbumContract.Presenter listener;
    List<Photo> items;
    RequestOptions requestOptions;
    RequestOptions roundedCornersOptions;
    /**
     * Three cells share the screen width less 20 pixels; on a 1080-pixel-wide screen each is (1080
     * - 20) / 3 = 353 pixels. Field initialisers run before the constructor body, so the options
     * there see this value.
     */
    int itemSize = (DisplayUtils.getScreenWidth(MainApplication.getInstance()) - 20) / 3;

    public NineAlbumAdapter(AlbumContract.Presenter listener, Album item) {
        this.requestOptions = new RequestOptions().override(itemSize, itemSize);
        // The radius of 10 is in pixels of the cropped thumbnail.
        this.roundedCornersOptions = RequestOptions.bitmapTransform(new RoundedCornersTransformation(10));// round img

        this.listener = listener;
        setData(item);
    }

    public void setData(Album item) {
        // A null album gives an empty grid.
        this.items = item == null ? new ArrayList<Photo>() : item.photos;
        this.notifyDataSetChanged();
    }

    @Override
    public NineAlbumAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_photo, parent, false);
        ViewHolder vh = new ViewHolder(v);
        // Binding fills the two indicator views and attaches the click handler; imageView is found
        // by hand in the ViewHolder constructor.
        ButterKnife.bind(vh, v);
        return vh;
    }

    @Override
    public void onBindViewHolder(NineAlbumAdapter.ViewHolder holder, int position) {
        holder.bind(this.items.get(position));
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        Photo item;
        View view;
        public ImageView imageView;
        @BindView(R.id.item_album_photo_unselect)
        ImageView unselectView;
        @BindView(R.id.item_album_photo_select)
        TextView selectText;

        public ViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;

            imageView = itemView.findViewById(R.id.item_album_photo_image_view);

            // A placeholder fills the cell until bind loads the real photo.
            GlideApp.with(itemView).load(R.drawable.placeholder_big)
                    .apply(requestOptions)
                    .apply(roundedCornersOptions)
                    .into(imageView);
        }

        public void bind(Photo item) {
            this.item = item;
            // Both indicators stay hidden while the image loads, so a reused cell never shows its
            // previous photo's state; the listener reveals the right one when the image is ready.
            selectText.setVisibility(View.INVISIBLE);
            unselectView.setVisibility(View.INVISIBLE);
            GlideApp.with(this.view).load(item.path).apply(requestOptions)
                    .apply(roundedCornersOptions)
                    .listener(new RequestListener<Drawable>() {
                // Returning false lets Glide still put the drawable into imageView. Nothing is
                // revealed on failure, so a photo that fails to load shows neither indicator.
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    updateSelection();
                    return false;
                }
            }).into(imageView);

            // Three-digit pick numbers get a smaller text size so they fit.
            if (item.order > 99) {
                selectText.setTextSize(12);
            } else {
                selectText.setTextSize(15);
            }
            selectText.setText(String.valueOf(item.order));
        }

        @OnClick(R.id.item_album_photo_image_view)
        void onClick(){
            // The presenter sets selected again itself, to true on select and false on deselect,
            // and then asks for a redraw.
            item.selected = !item.selected;
            if(item.selected){
                listener.selectPhoto(item);
            }else{
                listener.deselectPhoto(item);
            }
        }

        private void updateSelection(){
            if(item.selected){
                selectText.setVisibility(View.VISIBLE);
                unselectView.setVisibility(View.INVISIBLE);
            }else{
                selectText.setVisibility(View.INVISIBLE);
                unselectView.setVisibility(View.VISIBLE);
            }
        }
    }
}
