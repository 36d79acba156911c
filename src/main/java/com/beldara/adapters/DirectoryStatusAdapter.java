/*
 * Renders a list of Status entries as rows that show the user's first name and last initial,
 * tinted in the status type's colour, beside a rounded avatar. Each row looks up its user through
 * the application's user helper, and rows whose user is not cached show a blank name and the
 * default picture. Views are recycled through a ViewHolder that also remembers the layout's
 * original text colours, so a tint can be undone.
 */
package com.beldara.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldara.BeldaraApplication;
import com.beldara.R;
import com.beldara.sdk.Utils.PrefsUtils;
import com.beldara.sdk.api.models.Status;
import com.beldara.sdk.api.models.StatusType;
import com.beldara.sdk.api.models.User;
import com.beldara.transformations.RoundedTransformation;
import com.beldara.utils.UIUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DirectoryStatusAdapter extends ArrayAdapter<Status> {

    private Context mContext;
    private int mResource;
    private List<StatusType> mListStatusType;
    private LayoutInflater mInflater;
    private List<Status> mItems;

    /**
     * Keeps its own reference to the items list for getView and loads all cached status types;
     * when the helper returns null, a status-type request is sent with the stored API token.
     */
    public DirectoryStatusAdapter(Context context, int resource, ArrayList<Status> items) {
        super(context, resource, items);
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mResource = resource;
        mItems = items;
        mListStatusType = BeldaraApplication.get().getStatusTypeHelper().getAll();

        if (mListStatusType == null) {
            BeldaraApplication.get().getApi().getStatusTypes(PrefsUtils.getApiToken(),
                    new Response.Listener<ArrayList<StatusType>>() {
                        @Override
                        public void onResponse(ArrayList<StatusType> response) {
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
        }
    }

    @Override
    public long getItemId(int i) {
        // Ids come from each Status's hashCode rather than its position, and hasStableIds tells
        // the list to treat them as stable.
        return getItem(i).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        Status item = mItems.get(position);

        View newView;

        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated against the parent but not attached, so the layout's own parameters apply.
            newView = mInflater.inflate(mResource, parent, false);

            holder.tv_user_name = (TextView) newView.findViewById(R.id.directory_status_item_tv_username);
            holder.iv_user_profile = (ImageView) newView.findViewById(R.id.directory_status_item_iv_avatar);
            // Captured once from the freshly inflated layout, before any tint, so a recycled row
            // can return to these colours.
            holder.default_colors = holder.tv_user_name.getTextColors();
            newView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            newView = convertView;
        }

        User cur_user = BeldaraApplication.get().getUserHelper().get(item.getUser_id());

        if (cur_user != null) {
            // Joins the first name, a space, the first letter of the last name and a dot, so "Ana"
            // and "Lopez" give "Ana L.".
            String fullname = cur_user.getFirst_name().concat(" ").concat(cur_user.getLast_name().substring(0, 1)).concat(".");
            SpannableString user_name = new SpannableString(fullname);

            // Rows without a status type go back to the saved default colours, which a recycled
            // row needs after an earlier tint.
            if (item.getStatus_type() != null) {
                holder.tv_user_name.setTextColor(Color.parseColor(item.getStatus_type().getColor()));
            } else {
                holder.tv_user_name.setTextColor(holder.default_colors);
            }
            holder.tv_user_name.setText(user_name, TextView.BufferType.SPANNABLE);

            // profile image
            String url = UIUtils.getUserAvatarUrl(cur_user, "small");
            if (url != null) {
                Picasso.get()
                        .load(url)
                        .placeholder(R.drawable.ic_rounded_profile_default)
                        .transform(new RoundedTransformation(100, 2))
                        .into(holder.iv_user_profile);
            } else {
                // With no avatar URL, the default drawable is set directly.
                holder.iv_user_profile.setImageResource(R.drawable.ic_rounded_profile_default);
            }
        } else {
            holder.tv_user_name.setText("");
            holder.tv_user_name.setTextColor(holder.default_colors);
            // The pending load for this ImageView is cancelled first, so a download started for
            // the row's previous user cannot land after the default is set.
            Picasso.get().cancelRequest(holder.iv_user_profile);
            holder.iv_user_profile.setImageResource(R.drawable.ic_rounded_profile_default);
        }
        return newView;
    }

    /**
     * Holds the looked-up child views and the original text colours for one inflated row.
     */
    class ViewHolder {
        TextView tv_user_name;
        ImageView iv_user_profile;
        ColorStateList default_colors;
    }
}
