/*
 * Binds a list of ImageArrayObject entries into grid cells that show a name with its leading words
 * in bold, an optional subtitle, a rounded profile image and a small round badge. Each getView
 * call resets the recycled cell and fills in the text and the image. It then hides the badge and
 * runs the birthday/anniversary check before the status check, so an active status drawn later
 * replaces a badge drawn earlier. Status data lives in a map keyed by user id as a decimal string,
 * supplied through setStatusMap, which triggers a rebind. Until that map is set, only birthday and
 * anniversary badges can appear.
 */
package com.beldara.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.StyleSpan;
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
import com.beldara.helpers.ImageArrayObject;
import com.beldara.sdk.Utils.DateUtils;
import com.beldara.sdk.api.models.Status;
import com.beldara.sdk.api.models.User;
import com.beldara.transformations.RoundedTransformation;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class CustomGridAdapter extends BaseAdapter {
    private Context context;
    private List<ImageArrayObject> items;
    private HashMap<String, Status> mStatusMap;

    LayoutInflater inflater;
    int px10 = 0;

    /**
     * Caches the inflater from the context and converts 10dp to pixels once; at a density of 2.0,
     * px10 is 20.
     */
    public CustomGridAdapter(Context context, List<ImageArrayObject> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.px10 = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
    }

    @Override
    public int getCount() {
        // Reads the list passed in at construction directly, so changes to that list appear only
        // after the adapter is notified.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so an id follows the slot, not the item, when the list changes.
        return i;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        // Inflates only when no recycled cell is offered; a recycled cell keeps its old
        // visibility, text and background, which is why every part is reset below.
        if (view == null) {
            view = inflater.inflate(R.layout.array_image_item, null);
        }

        // Even positions (0, 2, ...) take the left-rounded background and odd positions take the
        // right-rounded one.
        if (pos % 2 == 0) {
            view.setBackgroundResource(R.drawable.rounded_offwhite_center_left);
        } else {
            view.setBackgroundResource(R.drawable.rounded_offwhite_center_right);
        }

        ImageArrayObject item = items.get(pos);

        // The item is attached as the view's tag, so code holding only the cell can get back to
        // its data.
        view.setTag(item);

        ImageView iv_profile = (ImageView) view
                .findViewById(R.id.image);
        // All three views are hidden first and made visible only when the item has the matching
        // field, so a recycled cell never shows stale text.
        iv_profile.setVisibility(View.INVISIBLE);

        TextView userName = (TextView)view.findViewById(R.id.name);
        userName.setVisibility(View.INVISIBLE);
        TextView jobTitle =(TextView)view.findViewById(androidx.media.R.id.title);
        jobTitle.setVisibility(View.INVISIBLE);
        IconTextView userStatus = view.findViewById(R.id.tv_status);

        if (item.title != null) {
            userName.setVisibility(View.VISIBLE);

            String titleString = item.title;
            SpannableString titleText = new SpannableString(titleString);
            // For "Ann Marie Smith" the last space is at index 9, so "Ann Marie" is bold and
            // "Smith" stays plain; with no space (-1), or a space only at index 0, nothing is
            // bold.
            int pos2 = item.title.lastIndexOf(" ");
            // bold everything before the last word
            if (pos2 > 0) {
                titleText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, pos2, 0);
            }

            userName.setText(titleText);
        }

        if (item.subtitle != null) {
            jobTitle.setVisibility(View.VISIBLE);
            jobTitle.setText(item.subtitle);
        }

        // The image is shown only when at least one of the two text fields is present.
        if (item.title == null && item.subtitle == null) {
            iv_profile.setVisibility(View.INVISIBLE);
        } else {
            iv_profile.setVisibility(View.VISIBLE);
            // display rounded profile image
            iv_profile.setImageResource(R.drawable.ic_rounded_profile_default);
            // A 4dp corner radius converted to pixels for this screen, for example 8px at density
            // 2.0, is passed to the rounded transformation.
            int radiusDp = 4;
            int radiusPx = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, radiusDp, iv_profile.getContext().getResources().getDisplayMetrics());

            // Without an image URL, the default drawable set above stays; with one, Picasso shows
            // that same drawable as a placeholder until the download finishes.
            if (item.image != null) {
                Picasso.get()
                        .load(item.image)
                        .placeholder(R.drawable.ic_rounded_profile_default)
                        .transform(new RoundedTransformation(radiusPx, 0))
                        .into(iv_profile);

            }
        }
        // The badge is hidden before the two checks, so a badge left on a recycled cell disappears
        // unless one of them sets it again.
        userStatus.setVisibility(View.GONE);
        setBirthdayAnniverseryImage(item.userId, userStatus);
        // Runs after the birthday check, so an active status overwrites the badge's text, colour
        // and background.
        setStatusImage(item.userId, userStatus);
        return view;
    }

    /**
     * Looks up the status by the user id turned into a string key, so 42 becomes "42". The badge
     * is shown only while the current instant lies strictly between the start and end dates and
     * the status has a type; otherwise the view is left as the caller set it.
     */
    private void setStatusImage(long pos, IconTextView imageView) {
        if (mStatusMap != null && mStatusMap.containsKey("" + pos)) {
            Status status = mStatusMap.get("" + pos);
            Date startDate = DateUtils.dateFromString(status.getStarts_at());
            Date endDate = DateUtils.dateFromString(status.getEnds_at());
            Date now = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
            if (now.after(startDate) && now.before(endDate) && status.getStatus_type() != null) {
                imageView.setVisibility(View.VISIBLE);
                ShapeDrawable shape = new ShapeDrawable(new OvalShape());
                // Color.parseColor accepts strings such as "#RRGGBB" and throws
                // IllegalArgumentException on anything it cannot parse.
                shape.getPaint().setColor(Color.parseColor(status.getStatus_type().getColor()));

                String icon = status.getStatus_type().getIcon();
                // Dashes become underscores so the icon name can match an Android string resource
                // name; "map-marker" becomes "map_marker".
                icon = icon.replaceAll("-", "_");

                String mPackageName = context.getPackageName();
                int resId = context.getResources().getIdentifier(icon, "string", mPackageName);
                // getIdentifier returns 0 when no resource matches. The text is then cleared.
                if (resId > 0) {
                    imageView.setText(context.getResources().getString(resId));
                } else {
                    imageView.setText("");
                }
                imageView.setTextColor(context.getResources().getColor(R.color.white, null));

                // setBackgroundDrawable is used below API 16 because setBackground exists only
                // from that level.
                if (Build.VERSION.SDK_INT < 16) {
                    imageView.setBackgroundDrawable(shape);
                } else {
                    imageView.setBackground(shape);
                }
            }
        }
    }

    /**
     * Shows a birthday badge when the user's birth date falls on today's month and day, then a
     * trophy badge when the start date does; if both match, the trophy is drawn last and wins.
     * Unknown users leave the badge untouched.
     */
    private void setBirthdayAnniverseryImage(long id, IconTextView imageView) {
        User cur_user = BeldaraApplication.get().getUserHelper().get(id);

        if (cur_user == null) {
            return;
        }

        if (cur_user.getBirth_date() != null) {

            // Only month and day are compared, so a birth date of "1990-03-07" formats to "0307"
            // and matches every 7 March. Parsing and formatting use the default time zone.
            SimpleDateFormat currentDate = new SimpleDateFormat("MMdd");
            try {
                SimpleDateFormat birthdayFormat = new SimpleDateFormat("yyyy-MM-dd");
                if (currentDate.format(birthdayFormat.parse(cur_user.getBirth_date())).equals(currentDate.format(new Date()))) {
                    ShapeDrawable shape = new ShapeDrawable(new OvalShape());
                    shape.getPaint().setColor(context.getResources().getColor(R.color.birthday, null));

                    imageView.setVisibility(View.VISIBLE);
                    imageView.setText(context.getResources().getString(R.string.icon_birthday));
                    imageView.setTextColor(context.getResources().getColor(R.color.white, null));

                    if (Build.VERSION.SDK_INT < 16) {
                        imageView.setBackgroundDrawable(shape);
                    } else {
                        imageView.setBackground(shape);
                    }
                }
            } catch (ParseException e) {
                // A birth date not in yyyy-MM-dd form is logged and skipped, and the anniversary
                // check still runs.
                e.printStackTrace();
            }
        }
        if (cur_user.getStart_date() != null) {
            SimpleDateFormat currentDate = new SimpleDateFormat("MMdd");
            try {
                SimpleDateFormat startDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                if (currentDate.format(startDateFormat.parse(cur_user.getStart_date())).equals(currentDate.format(new Date()))) {
                    ShapeDrawable shape = new ShapeDrawable(new OvalShape());
                    shape.getPaint().setColor(context.getResources().getColor(R.color.anniversery));

                    imageView.setVisibility(View.VISIBLE);
                    imageView.setText(context.getResources().getString(R.string.icon_trophy));
                    imageView.setTextColor(context.getResources().getColor(R.color.white, null));

                    if (Build.VERSION.SDK_INT < 16) {
                        imageView.setBackgroundDrawable(shape);
                    } else {
                        imageView.setBackground(shape);
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public void setStatusMap(HashMap<String, Status> mStatusMap) {
        // Replaces the whole map rather than merging into it, and notifyDataSetChanged makes the
        // grid rebind visible cells with the new statuses.
        this.mStatusMap = mStatusMap;
        notifyDataSetChanged();
    }
}
