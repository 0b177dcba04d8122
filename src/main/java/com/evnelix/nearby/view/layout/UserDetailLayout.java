/*
 * Wraps one key and content row of a user detail screen, with an optional divider and a job icon.
 * getView inflates the layout once and caches its four child views. Every setter writes to those
 * cached views, so getView has to be called before any of them. setJobIcon picks the icon from the
 * first character of the job name, while setJobVisible and setDividerVisible only switch
 * visibility.
 */
package com.evnelix.nearby.view.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.common.util.ConstellationUtils;

public final class UserDetailLayout extends LayoutBase {
    
    private TextView keyText;
    private TextView contentText;
    private ImageView dividerLine;
    private ImageView jobIcon;

    public UserDetailLayout(Context context) {
        super(context);
    }

    public final View getView() {
        // Inflation happens only on the first call; later calls return the cached view.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.layout_item_user_detail, null);
            keyText = (TextView) view
                    .findViewById(R.id.txt_obdario_itemlist);
            contentText = (TextView) view
                    .findViewById(R.id.tv_obdario_content);
            dividerLine = (ImageView) view.findViewById(R.id.divider_line_one);
            jobIcon = (ImageView) view.findViewById(R.id.im_job);
        }
        return view;
    }
    
    /**
     * Set key and content
     * @param key
     * @param content
     */
    public final void setKeyAndContent(String key, String content) {
        this.keyText.setText(key);
        this.contentText.setText(content);
    }
    
    /**
     * set job icon visible
     * @param isVisible
     */
    public final void setJobVisible(Boolean isVisible) {
        // GONE is used rather than INVISIBLE, so the hidden icon takes no space in the row.
        if (isVisible) {
            jobIcon.setVisibility(View.VISIBLE);
        } else {
            jobIcon.setVisibility(View.GONE);
        }
    }
    
    /**
     * set divider line visible
     * @param isVisible
     */
    public final void setDividerVisible(Boolean isVisible) {
        if (isVisible) {
            dividerLine.setVisibility(View.VISIBLE);
        } else {
            dividerLine.setVisibility(View.GONE);
        }
    }
    
    public final void setJobIcon(String jobName) {
        // A non-blank name selects a drawable by its first character: for example, "金融" starts
        // with "金" and so gets ms_zhiye_jin. A first character outside the ten listed leaves the
        // current background unchanged. This method never makes the icon visible.
        if (!ConstellationUtils.isBlank(jobName)) {
            if("信".equals(jobName.substring(0, 1))) {
                jobIcon.setBackgroundResource(R.drawable.ms_zhiye_it);
            } else if("金".equals(jobName.substring(0, 1))) {
                jobIcon.setBackgroundResource(R.drawable.ms_zhiye_jin);
            } else if("商".equals(jobName.substring(0, 1))) {
                jobIcon.setBackgroundResource(R.drawable.ms_zhiye_shang);
            } else if("工".equals(jobName.substring(0, 1))) {
                jobIcon.setBackgroundResource(R.drawable.ms_zhiye_gong);
            } else if("交".equals(jobName.substring(0, 1))) {
                jobIcon.setBackgroundResource(R.drawable.ms_zhiye_jiao);
            }else if("文".equals(jobName.substring(0, 1))) {
                jobIcon.setBackgroundResource(R.drawable.ms_zhiye_wen);
            }else if("娱".equals(jobName.substring(0, 1))) {
                jobIcon.setBackgroundResource(R.drawable.ms_zhiye_yi);
            }else if("公".equals(jobName.substring(0, 1))) {
                jobIcon.setBackgroundResource(R.drawable.ms_zhiye_zheng);
            }else if("学".equals(jobName.substring(0, 1))) {
                jobIcon.setBackgroundResource(R.drawable.ms_zhiye_xue);
            }else if("无".equals(jobName.substring(0, 1))) {
                jobIcon.setBackgroundResource(R.drawable.ms_zhiye_wu);
            }
        } else {
            // A blank name hides the icon, and showing it again needs setJobVisible(true).
            jobIcon.setVisibility(View.GONE);
        }
    }
    
}
