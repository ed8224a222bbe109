// Stand-in for Google Play's in-app review: counts the review requests and the flows launched.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {

    public static int requestCount;
    public static int launchCount;
    /** Package of the app the last launched flow reviewed. */
    public static String lastLaunchedPackage;

    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        requestCount++;
        // This stub always succeeds, while Play's request can fail, for example on a device
        // without the Play Store.
        return Tasks.forResult(new ReviewInfo(context.getPackageName()));
    }

    /**
     * Fails when there is no activity or no ReviewInfo from requestReviewFlow.
     */
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        if (activity == null || reviewInfo == null) {
            return Tasks.forException(new IllegalArgumentException("activity and reviewInfo are required"));
        }
        launchCount++;
        lastLaunchedPackage = reviewInfo.packageName;
        return Tasks.forResult(null);
    }
}
