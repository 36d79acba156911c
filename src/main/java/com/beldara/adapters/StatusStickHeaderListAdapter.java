/*
 * Feeds a sticky-header list of Status entries. Each row shows a user's full name, a rounded
 * avatar, an optional time period and message, a coloured status icon with a matching line, and a
 * birthday or anniversary badge on the avatar. Rows are grouped under TODAY, TOMORROW or LATER
 * headers: getHeaderId maps each row's section to a number, and getHeaderView writes the section
 * into a recycled header view. Users and status types are looked up through the application's
 * helpers on every bind, and updateData swaps in a new list and triggers a rebind.
 */
package com.beldara.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconTextView;
import com.beldara.BeldaraApplication;
import com.beldara.R;
import com.beldara.sdk.Utils.PrefsUtils;
import com.beldara.sdk.api.models.Status;
import com.beldara.sdk.api.models.StatusType;
import com.beldara.sdk.api.models.User;
import com.beldara.transformations.RoundedTransformation;
import com.beldara.utils.UIUtils;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class StatusStickHeaderListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private Context mContext;
    private List<Status> mListStatusChild;
    private LayoutInflater mInflater;
    private final boolean mIs24Hour;

    /**
     * Keeps the given list by reference and reads the device's 24-hour clock setting once, at
     * construction.
     */
    public StatusStickHeaderListAdapter(Context context, List<Status> listStatusChild) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mListStatusChild = listStatusChild;
        mIs24Hour = DateFormat.is24HourFormat(mContext);
    }

    /**
     * Replaces the list reference rather than copying into it; the notify call makes the list
     * rebind visible rows and headers.
     */
    public void updateData(List<Status> listStatusChild) {
        mListStatusChild = listStatusChild;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListStatusChild.size();
    }

    @Override
    public Object getItem(int position) {
        return mListStatusChild.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View newView;
        Status item = (Status) getItem(position);

        // The user is looked up before the view is prepared because it decides which of the two
        // fill paths runs.
        User cur_user = BeldaraApplication.get().getUserHelper().get(item.getUser_id());

        // Only a fresh inflate does the findViewById lookups; recycled rows reuse the holder
        // stored in their tag.
        if(convertView == null) {
            holder = new ViewHolder();

            newView = mInflater.inflate(R.layout.list_item_status, parent, false);

            holder.tv_time_period = (TextView)newView.findViewById(R.id.list_item_status_tv_time_period);

            holder.tv_user_name = (TextView)newView.findViewById(R.id.list_item_status_tv_user_name);
            holder.iv_user_profile = (ImageView)newView.findViewById(R.id.list_item_status_iv_profile_picture);
            holder.tv_user_status_avatar =  (IconTextView) newView.findViewById(R.id.tv_status);
            holder.tv_user_status = (IconTextView) newView.findViewById(R.id.list_item_status_tv_status);
            holder.v_line = newView.findViewById(R.id.list_item_status_v_line);
            holder.tv_message = (TextView)newView.findViewById(R.id.list_item_status_tv_message);
            newView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            newView = convertView;
        }

        // With no cached user, the row shows a placeholder: the default picture, plus a name and
        // message made of blank spaces on a light grey background. The status icon is hidden, and
        // the method returns before any other field is set.
        if (cur_user == null) {
            // set default picture
            holder.iv_user_profile.setImageResource(R.drawable.ic_rounded_profile_default);
            holder.tv_user_name.setText("   ");
            holder.tv_user_name.setBackgroundColor(mContext.getResources().getColor(R.color.beldaraGrayLightest,null));
            holder.tv_message.setText("    ");
            holder.tv_message.setBackgroundColor(mContext.getResources().getColor(R.color.beldaraGrayLightest,null));
            holder.tv_user_status.setVisibility(View.GONE);
            return newView;
        } else {
            // Clears the grey placeholder backgrounds a recycled row may still carry from the
            // unknown-user path.
            holder.tv_user_name.setBackgroundColor(mContext.getResources().getColor(R.color.transparent, null));
            holder.tv_time_period.setBackgroundColor(mContext.getResources().getColor(R.color.transparent, null));
            holder.tv_message.setBackgroundColor(mContext.getResources().getColor(R.color.transparent, null));
        }

        // First and last name joined by one space, so "Ana" and "Lopez" give "Ana Lopez".
        String user_name = cur_user.getFirst_name().concat(" ").concat(cur_user.getLast_name());

        holder.tv_user_name.setText(user_name);

        int radiusDp = 4;
        // A 4dp corner radius in pixels for this screen, for example 12px at density 3.0.
        int radiusPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, radiusDp, holder.iv_user_profile.getContext().getResources().getDisplayMetrics());

        // profile image
        String url = UIUtils.getUserAvatarUrl(cur_user, "medium");
        if (url != null) {
            Picasso.get()
                    .load(url)
                    .placeholder(R.drawable.ic_rounded_profile_default)
                    .transform(new RoundedTransformation(radiusPx, 2))
                    .into(holder.iv_user_profile);
        } else {
            holder.iv_user_profile.setImageResource(R.drawable.ic_rounded_profile_default);
        }

        // The time period only decides visibility; the text shown comes from the Status's
        // formatted date.
        if (item.getTime_period() == null) {
            holder.tv_time_period.setVisibility(View.GONE);
        } else {
            holder.tv_time_period.setVisibility(View.VISIBLE);
            holder.tv_time_period.setText(item.getFormatDate());
        }

        // A message that is null, empty or only whitespace hides the message view, so "   " counts
        // as no message.
        if (item.getMessage() == null || item.getMessage().trim().length() == 0) {
            holder.tv_message.setVisibility(View.GONE);
        } else {
            holder.tv_message.setVisibility(View.VISIBLE);
            holder.tv_message.setText(item.getMessage());
        }

        // The status type is found by id in the helper's cache; the icon and its line appear only
        // when that type exists and company statuses are enabled in preferences.
        StatusType statusType = BeldaraApplication.get().getStatusTypeHelper().get(item.getStatus_type_id());

        if (statusType != null && PrefsUtils.getCompanyStatusEnabled()) {
            holder.tv_user_status.setVisibility(View.VISIBLE);
            holder.v_line.setVisibility(View.VISIBLE);

            holder.tv_user_status.setTypeface(holder.tv_user_status.getTypeface(), android.graphics.Typeface.BOLD);
            holder.tv_user_status.setTextColor(mContext.getResources().getColor(R.color.white, null));

            String icon = statusType.getIcon();

            // Dashes become underscores to form a string resource name; when no resource matches,
            // getIdentifier returns 0 and the icon keeps whatever text it had.
            icon = icon.replaceAll("-", "_");

            String mPackageName = mContext.getPackageName();
            int resId = mContext.getResources().getIdentifier(icon, "string", mPackageName);
            if (resId > 0) {
                holder.tv_user_status.setText(mContext.getResources().getString(resId));
            }

            String iconColor = statusType.getColor();

            // A non-null colour replaces the white text set above and tints the divider line;
            // without one, the icon stays white and the line keeps its previous colour.
            if (iconColor != null) {
                holder.tv_user_status.setTextColor(Color.parseColor(iconColor));
                holder.v_line.setBackgroundColor(Color.parseColor(iconColor));
            }
        } else {
            holder.tv_user_status.setVisibility(View.GONE);
            holder.v_line.setVisibility(View.GONE);
        }

        //Check for Birthday and Anniversery
        holder.tv_user_status_avatar.setVisibility(View.GONE);
        // Only month and day are compared, so "1990-03-07" formats to "0307" and matches every 7
        // March, whatever the year.
        if (cur_user.getBirth_date() != null) {
            SimpleDateFormat currentDate = new SimpleDateFormat("MMdd");
            try {
                SimpleDateFormat birthdayFormat = new SimpleDateFormat("yyyy-MM-dd");
                if (currentDate.format(birthdayFormat.parse(cur_user.getBirth_date())).equals(currentDate.format(new Date()))) {
                    ShapeDrawable shape = new ShapeDrawable(new OvalShape());
                    shape.getPaint().setColor(mContext.getResources().getColor(R.color.birthday, null));

                    holder.tv_user_status_avatar.setVisibility(View.VISIBLE);
                    holder.tv_user_status_avatar.setText(mContext.getResources().getString(R.string.icon_birthday));
                    holder.tv_user_status_avatar.setTextColor(mContext.getResources().getColor(R.color.white, null));

                    if (Build.VERSION.SDK_INT < 16) {
                        holder.tv_user_status_avatar.setBackgroundDrawable(shape);
                    } else {
                        holder.tv_user_status_avatar.setBackground(shape);
                    }
                }
            } catch (ParseException e) {
                // An unparseable birth date is logged, and the badge stays hidden unless the
                // start-date check shows it.
                e.printStackTrace();
            }
        } else {
            holder.tv_user_status_avatar.setVisibility(View.GONE);
        }

        // If both dates match today, the trophy overwrites the birthday badge.
        if (cur_user.getStart_date() != null) {
            SimpleDateFormat currentDate = new SimpleDateFormat("MMdd");
            try {
                SimpleDateFormat startDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                if (currentDate.format(startDateFormat.parse(cur_user.getStart_date())).equals(currentDate.format(new Date()))) {
                    ShapeDrawable shape = new ShapeDrawable(new OvalShape());
                    shape.getPaint().setColor(mContext.getResources().getColor(R.color.anniversery));

                    holder.tv_user_status_avatar.setVisibility(View.VISIBLE);
                    holder.tv_user_status_avatar.setText(mContext.getResources().getString(R.string.icon_trophy));
                    holder.tv_user_status_avatar.setTextColor(mContext.getResources().getColor(R.color.white, null));

                    if (Build.VERSION.SDK_INT < 16) {
                        holder.tv_user_status_avatar.setBackgroundDrawable(shape);
                    } else {
                        holder.tv_user_status_avatar.setBackground(shape);
                    }
                }
            } catch (ParseException e) {

            }
        } else if (cur_user.getBirth_date() == null) {
            // Reached only when both dates are null; the badge was already hidden before the
            // checks, so this keeps that state.
            holder.tv_user_status_avatar.setVisibility(View.GONE);
        }

        return newView;
    }

    /**
     * Header views are recycled like rows; the title is the section value of the row at this
     * position, turned into text through its toString.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        HeaderViewHolder holder ;

        View newView;

        if(convertView == null) {
            holder = new HeaderViewHolder();

            newView = mInflater.inflate(R.layout.beldara_user_status_section_header, parent, false);


            holder.tv_header = (TextView)newView.findViewById(R.id.slidingmenu_section_title);
            newView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
            newView = convertView;
        }

        String headerText = "" + mListStatusChild.get(position).getSectionHeader();
        holder.tv_header.setText(headerText);

        return newView;
    }

    @Override
    public long getHeaderId(int position) {
        // Maps TODAY, TOMORROW and LATER to 0, 1 and 2, and consecutive rows with the same id
        // share one header; any other section value also yields 0 and so shares TODAY's id.
        Status.SectionHeader sectionHeader = mListStatusChild.get(position).getSectionHeader();

        switch(sectionHeader) {
            case TODAY:
                return 0;
            case TOMORROW:
                return 1;
            case LATER:
                return 2;

        }
        return 0;
    }

    /**
     * Holds one row's child views, looked up once at inflation and stored in the row's tag.
     */
    class ViewHolder {
        IconTextView tv_user_status_avatar;
        IconTextView tv_user_status;
        TextView tv_time_period;
        TextView tv_user_name;
        ImageView iv_user_profile;
        TextView tv_message;
        View v_line;
    }

    class HeaderViewHolder {
        TextView tv_header;
    }
}
