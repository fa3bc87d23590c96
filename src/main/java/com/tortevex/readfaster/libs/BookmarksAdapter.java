/*
 * Shows saved bookmarks as list rows, each with its text, cut when long, and how long ago it was
 * made. The list starts empty and is filled through addItem or addAll, and each change notifies
 * the RecyclerView so it redraws the rows involved. Binding a row wires its delete button to a
 * confirmation dialog that removes both the row and the stored bookmark through BookmarksFragment.
 * A plain tap hands the bookmark to the ReadFragment instance. ViewHolder turns taps and long
 * presses into one ClickListener call, which the adapter replaces on every bind.
 */
package com.tortevex.readfaster.libs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tortevex.readfaster.R;
import com.tortevex.readfaster.fragments.BookmarksFragment;
import com.tortevex.readfaster.fragments.ReadFragment;

import java.util.ArrayList;

public class BookmarksAdapter extends RecyclerView.Adapter<BookmarksAdapter.ViewHolder>{

    private ArrayList<Bookmark> bookmarks;
    public Context context;
    public Activity activity;

    public BookmarksAdapter(Context context, Activity activity){
        this.activity = activity;
        this.context = context;
        this.bookmarks = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }

    /**
     * The position must be a valid index. The empty check does not test the range.
     */
    public void removeData(int position) {
        if (!bookmarks.isEmpty()){
            bookmarks.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        if (!bookmarks.isEmpty()){
            // Removing from the end means no later item shifts, so each index passed to
            // notifyItemRemoved is still the row that just left.
            for (int i = bookmarks.size() - 1; i >= 0; i--) {
                bookmarks.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    public void addItem(int position, Bookmark bookmark) {
        bookmarks.add(position, bookmark);
        notifyItemInserted(position);
    }

    public void addAll(ArrayList<Bookmark> bookmark){
        bookmarks.addAll(bookmark);
        // Reports a change to the whole data set rather than the inserted range, so every visible
        // row is bound again.
        notifyDataSetChanged();
    }

    public void refreshAll(){
        // Rebinding every row recomputes each elapsed-time label, which otherwise stays as it was
        // when the row was bound.
        for (int i = 0; i < bookmarks.size(); i++) {
            notifyItemChanged(i);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parentViewGroup, int i) {
        // The parent is passed only for layout parameters; attachToRoot is false because the
        // RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(parentViewGroup.getContext())
                .inflate(R.layout.bookmark_layout, parentViewGroup, false);
        return new ViewHolder(itemView, context);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int pos) {
        final Bookmark bookmark = bookmarks.get(viewHolder.getAdapterPosition());
        String title = bookmark.getContent();
        // Text of 300 characters shows its first 255; text of exactly 256 is kept whole.
        if (title.length() > 256) {
            title = title.substring(0, 255);
        }
        viewHolder.content.setText(title);
        viewHolder.elapsedTime.setText(getElapsedTime(bookmark));
        // Listeners are set anew on each bind because holders are reused. Each listener captures
        // the bookmark of this bind, not of an earlier one.
        viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(activity)
                        .title(context.getResources().getString(R.string.delete_bookmark_title))
                        .content(context.getResources().getString(R.string.delete_bookmark_message))
                        .positiveText("Delete")
                        .negativeText("Cancel")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The position is read when Delete is pressed, not at bind time,
                                // because earlier removals shift rows. The row leaves the list
                                // before the stored bookmark is removed by its time. A row already
                                // gone, such as by a second confirmed dialog, has no position.
                                if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                                    removeData(viewHolder.getAdapterPosition());
                                }
                                BookmarksFragment.removeBookmark(context, bookmark.getTime());
                                dialog.dismiss();
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });

        // Long presses are passed on but ignored here; only a plain tap restores the bookmark.
        viewHolder.setClickListener(new ViewHolder.ClickListener() {
            @Override
            public void onClick(View v, int pos, boolean isLongClick) {
                if (!isLongClick){
                    ReadFragment.getInstance().restoreBookmark(bookmark);
                }
            }
        });

        // Lets code holding only the row view get its bookmark back.
        viewHolder.itemView.setTag(bookmark);
    }

    public String getElapsedTime(Bookmark bookmark){
        // Gives a phrase relative to now, such as a count of minutes or days ago.
        String elapsedTime = String.valueOf(DateUtils.getRelativeTimeSpanString(bookmark.getTime()));
        // Only these two exact wordings are replaced, so a result of zero minutes in another
        // wording passes through unchanged.
        if (elapsedTime.equals("0 minutes ago") || elapsedTime.equals("in 0 minutes")){
            elapsedTime = "Just now";
        }
        return elapsedTime;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        private final TextView content;
        private final TextView elapsedTime;
        private final ImageButton btnDelete;

        private ClickListener clickListener;

        public ViewHolder(View v, Context context) {
            super(v);
            content = (TextView) v.findViewById(R.id.content);
            // Each new holder loads the font from assets for both text views.
            content.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
            elapsedTime = (TextView) v.findViewById(R.id.elapsed_time);
            elapsedTime.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
            btnDelete = (ImageButton) v.findViewById(R.id.btn_delete);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        public void setClickListener(ClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View view) {
            // The listener must have been set before the first tap; onBindViewHolder sets it every
            // time the holder is bound.
            clickListener.onClick(view, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View view) {
            clickListener.onClick(view, getPosition(), true);
            // Returning true consumes the long press, so no plain click follows it.
            return true;
        }

        /**
         * One callback serves both gestures, told apart by isLongClick.
         */
        public interface ClickListener {
            public void onClick(View view, int position, boolean isLongClick);
        }
    }
}
