/*
 * Shows the rows of the shared Account.typeList in a RecyclerView: rows keyed "banner" show an
 * auto-playing image carousel, rows keyed "sign" use the item_sign layout, and all others show an
 * icon item. Tapping an item checks access through preferences: the VIP flag, a per-key flag, or
 * the remaining free seconds. With access, it restarts FloatWindowService, may start a free-trial
 * countdown on the Handler, opens DownListActivity for that key, and moves the check mark from the
 * previous selection. The Handler lowers the stored freetime once a second; when the trial delay
 * ends, it stops the service and resets the collect list.
 */
package com.valrono.voice.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tracking.sdk.EventTracker;
import com.valrono.voice.BaseApplication;
import com.valrono.voice.account.Account;
import com.valrono.voice.account.CollectBean;
import com.valrono.voice.account.TypeBean;
import com.valrono.voice.activity.AssisiActivity;
import com.valrono.voice.activity.DownListActivity;
import com.valrono.voice.activity.KaiHeiActivity;
import com.valrono.voice.activity.NewHelpActivity;
import com.valrono.voice.util.PrefUtil;
import com.valrono.voice.dialog.PayDialog;
import com.valrono.voice.server.FloatBean;
import com.valrono.voice.server.FloatWindowService;
import com.xx.korc.R;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnBannerListener {
    private LayoutInflater inflater;
    private Activity activity;
    public List<TypeBean> typeList;
    private HashMap<String, List<FloatBean>> floatMap;
    private ArrayList<String> bannerTitles;
    private ArrayList<String> bannerUrls;
    /**
     * Seconds of free trial left; the Handler counts this field down and mirrors it into the
     * freetime preference.
     */
    private int freeTime = 0;
    /**
     * freeTime in milliseconds at the moment a countdown starts, e.g. 300 seconds gives 300000.
     */
    private int delayMillis = 0;
    /**
     * Row whose check icon is shown; it starts at 0, so the first tap clears row 0's flag before
     * setting the tapped row.
     */
    private int selectedIndex=0;
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // counts down the remaining free trial seconds
                case 4098: {
                    // Each tick schedules the next one a second later and stops at zero, so a
                    // start value of 300 takes 300 ticks to reach 0.
                    if (freeTime > 0) {
                        freeTime--;
                        PrefUtil.putInt(BaseApplication.appContext, "config", "freetime", freeTime);
                        Message msg1 = handler.obtainMessage(4098);
                        handler.sendMessageDelayed(msg1, 1000);
                    }
                }
                break;
                // free trial is over: close the float window and reset the collections
                case 4097: {
                    activity.stopService(new Intent(BaseApplication.appContext, FloatWindowService.class));
                    // Clearing the stored collect value and adding back one default entry with
                    // count 0 leaves the shared AssisiActivity.collectList with a single folder.
                    PrefUtil.putString(BaseApplication.appContext, "config", "collect", null);
                    AssisiActivity.collectList.clear();
                    CollectBean cb = new CollectBean();
                    cb.setName("默认收藏夹");
                    cb.setNumber(0);
                    cb.setCheck(false);
                    AssisiActivity.collectList.add(cb);
                    Toast.makeText(BaseApplication.appContext, "试用结束，如需继续使用，请点击购买！", Toast.LENGTH_LONG).show();
                }
                break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Keeps the list Account.typeList refers to now; if Account.init later replaces that list,
     * this adapter keeps the old one.
     */
    public MainAdapter(Activity activity, HashMap<String, List<FloatBean>> floatMap) {
        this.activity = activity;
        this.floatMap = floatMap;
        this.typeList = Account.typeList;
        this.inflater = LayoutInflater.from(this.activity);
    }

    /**
     * Resets the trial to 300 seconds (5 × 60).
     */
    private void initFreeTime() {
        PrefUtil.putInt(BaseApplication.appContext, "config", "freetime", 5 * 60);
    }

    /**
     * The path is cast to String, which matches the URL strings setupBanner passes to setImages.
     */
    private class BannerImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, View imageView) {
            loadImage(context, path, (ImageView) imageView);
        }

        public void loadImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load((String) path).into(imageView);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView itemIcon;
        TextView itemText;
        ImageView checkIcon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemIcon = (ImageView) itemView.findViewById(R.id.item_iv);
            checkIcon = (ImageView) itemView.findViewById(R.id.check_iv);
            itemText = (TextView) itemView.findViewById(R.id.item_tv);
        }
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        Banner banner;

        public BannerViewHolder(View itemView) {
            super(itemView);
            banner = (Banner) itemView.findViewById(R.id.banner);
        }
    }

    class SignViewHolder extends RecyclerView.ViewHolder {

        Banner banner;

        public SignViewHolder(View itemView) {
            super(itemView);
            banner = (Banner) itemView.findViewById(R.id.banner);
        }
    }

    /**
     * Rebuilds both images and titles each time a banner row is bound; index 0 is the first URL,
     * which OnBannerClick maps to the help screen.
     */
    private void setupBanner(Banner banner) {
        //加载多张图片
        bannerUrls = new ArrayList<>();
        bannerTitles = new ArrayList<>();
        bannerUrls.add("http://cdn.example/voice/res/gl_banner.png");
        bannerUrls.add("http://cdn.example/voice/res/kh_banner.png");
        bannerTitles.add("攻略");
        bannerTitles.add("开黑");
        banner.setBannerStyle(0);
        banner.setImageLoader(new BannerImageLoader());
        banner.setImages(bannerUrls);
        banner.setBannerAnimation(Transformer.Default);
        banner.setBannerTitles(bannerTitles);
        banner.setDelayTime(3000);
        banner.isAutoPlay(true);
        banner.setIndicatorGravity(6)
                .setOnBannerListener(this)
                .start();
    }


    @Override
    public void OnBannerClick(int position) {
        // Only position 0 has its own target; every other position opens KaiHeiActivity.
        if (position == 0) {
            EventTracker.onEvent("功能点击", "使用攻略");
            activity.startActivity(new Intent(BaseApplication.appContext, NewHelpActivity.class));
        } else {
            EventTracker.onEvent("功能点击", "开黑群");
            activity.startActivity(new Intent(BaseApplication.appContext, KaiHeiActivity.class));
        }
    }


    /**
     * Inserts a banner row into the list shared with Account.typeList. Positions outside 0..size-1
     * are ignored, so a banner cannot be added at position size. No notify call is made here, so
     * the caller must refresh the adapter.
     */
    public void insertBanner(int position) {

        if (position < 0 || position >= typeList.size()) return;
        TypeBean typeBean = new TypeBean();
        typeBean.setKey("banner");
        typeBean.setIsflag(false);
        typeList.add(position, typeBean);

    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for "banner", 2 for "sign" and 0 for any other key, the codes
        // onCreateViewHolder switches on.
        return typeList.get(position).getKey().equals("banner") ? 1 : (typeList.get(position).getKey().equals("sign") ? 2 : 0);
    }


    @Override
    public int getItemCount() {
        return typeList.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only item rows are fully bound; sign rows get no data, and banner rows restart the
        // carousel setup.
        if (holder instanceof ItemViewHolder) {
            if (typeList.get(position).isflag()) {
                ((ItemViewHolder) holder).checkIcon.setVisibility(View.VISIBLE);
            } else {
                ((ItemViewHolder) holder).checkIcon.setVisibility(View.INVISIBLE);
            }
            ((ItemViewHolder) holder).itemText.setText(typeList.get(position).getName());
            Glide.with(BaseApplication.appContext).load(typeList.get(position).getPhotourl()).into(((ItemViewHolder) holder).itemIcon);
            ((ItemViewHolder) holder).itemIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.onEvent("资源点击", typeList.get(position).getName());
                    // first records whether any item was opened before; first_t decides whether a
                    // trial countdown may still be scheduled.
                    boolean isFirst = PrefUtil.getBoolean(BaseApplication.appContext, "config", "first");
                    boolean isFirst_t = PrefUtil.getBoolean(BaseApplication.appContext, "config", "first_t");
                    boolean isAccess = checkAccess(isFirst, typeList.get(position).getKey(), typeList.get(position).getName());
                    if (isAccess) {
                        // Stopping before starting restarts an already running service instead of
                        // leaving it as is.
                        activity.stopService(new Intent(activity, FloatWindowService.class));
                        activity.startService(new Intent(activity, FloatWindowService.class));
                        freeTime = PrefUtil.getInt(BaseApplication.appContext, "config", "freetime");
                        // Schedules the end-of-trial message after all remaining seconds and the
                        // first tick one second in, e.g. freetime 300 posts 4097 at 300000 ms and
                        // 4098 at 1000 ms; first_t is then set false, so later taps schedule
                        // nothing while it stays false.
                        if (freeTime > 0 && isFirst_t) {
                            delayMillis = freeTime * 1000;
                            Message msg = handler.obtainMessage(4097);
                            handler.sendMessageDelayed(msg, delayMillis);
                            Message msg1 = handler.obtainMessage(4098);
                            handler.sendMessageDelayed(msg1, 1000);

                            PrefUtil.putBoolean(BaseApplication.appContext, "config", "first_t", false);
                        }

                        // Once this is true, checkAccess stops resetting the trial to 300 seconds.
                        PrefUtil.putBoolean(BaseApplication.appContext, "config", "first", true);

                        Intent intent = new Intent(BaseApplication.appContext, DownListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("key", typeList.get(position).getKey());
                        bundle.putString("name", typeList.get(position).getName());
                        intent.putExtras(bundle);
                        activity.startActivity(intent);

                        // Clears the previous row's flag, sets the tapped row's, and notifies both
                        // with a payload, so the partial bind below only toggles their icons.
                        typeList.get(selectedIndex).setIsflag(false);
                        typeList.get(position).setIsflag(true);

                        notifyItemChanged(selectedIndex,"main_n");
                        notifyItemChanged(position,"main_n");
                        selectedIndex=position;
                    }
                }
            });
        } else if (holder instanceof BannerViewHolder) {
            setupBanner(((BannerViewHolder) holder).banner);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // With a non-empty payload only the check icon's visibility is refreshed, skipping the
        // image load and the click listener; an empty payload falls back to the full bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder,position);
        } else {
            if (holder instanceof ItemViewHolder) {
                if (typeList.get(position).isflag()) {
                    ((ItemViewHolder) holder).checkIcon.setVisibility(View.VISIBLE);
                } else {
                    ((ItemViewHolder) holder).checkIcon.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Refuses access only when an item was opened before, no free seconds remain, and neither the
     * VIP flag nor the per-key preference is true; before the first open, the trial is reset to
     * 300 seconds, so the first tap passes. On refusal it stops the float window service and shows
     * a PayDialog for the key and name. Example: opened before, freetime 0, not VIP, key flag
     * false gives refused; with freetime 12 it is allowed.
     */
    private boolean checkAccess(boolean isFirst, String key, String name) {

        boolean current_flag = false;

        boolean ac_flag = PrefUtil.getBoolean(BaseApplication.appContext, "config", key);

        if (!isFirst) {
            initFreeTime();
        }

        // Reading into the field also sets the value the Handler counts down.
        freeTime = PrefUtil.getInt(BaseApplication.appContext, "config", "freetime");

        boolean buy_flag = Account.getInstance().isVip() || ac_flag ? true : false;

        if (isFirst && freeTime <= 0 && !buy_flag) {
            activity.stopService(new Intent(BaseApplication.appContext, FloatWindowService.class));
            new PayDialog(activity, key, name).showPay();
        } else {
            current_flag = true;
        }

        return current_flag;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any view type other than 0 and 1 gets the sign layout.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_recy_main, parent, false);
            holder = new ItemViewHolder(view);
        } else if (viewType == 1) {
            View headerView = inflater.inflate(R.layout.item_banner, parent, false);
            holder = new BannerViewHolder(headerView);
        } else {
            View headerView = inflater.inflate(R.layout.item_sign, parent, false);
            holder = new SignViewHolder(headerView);
        }
        return holder;
    }


}
