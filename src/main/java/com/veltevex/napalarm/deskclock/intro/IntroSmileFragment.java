/*
 * Intro page for the smile feature, whose demo needs the camera. Its action button starts
 * DemoSmileActivity at once if camera permission is held. Otherwise it requests the permission
 * with code 7777, and a grant reported back under that code to onRequestPermissionsResult starts
 * the demo. startSmileDemo checks the permission itself, so each path into the demo is gated by
 * it. The page also animates its icon and text during swipes.
 */
package com.veltevex.napalarm.deskclock.intro;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.veltevex.minwanutils.system.PermissionChecker;
import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.intro.demo.DemoSmileActivity;
import com.veltevex.napalarm.deskclock.intro.support.BaseIntroFragment;
import com.veltevex.napalarm.deskclock.intro.support.CustomAnimationPageTransformerDelegate;

public class IntroSmileFragment extends BaseIntroFragment implements CustomAnimationPageTransformerDelegate {

    /**
     * Permissions the demo needs; a single entry, which is why only the first grant result is
     * checked.
     */
    public static final String[] PERMISSIONS = new String[]{Manifest.permission.CAMERA};
    /**
     * Icon view from the smile layout, assigned in onViewCreated.
     */
    public View smileView;

    @Override
    public int getLayoutResId() {
        return R.layout.intro_smile_layout;
    }

    @Override
    public int getTitleColor() {
        return resolveColor(R.color.white);
    }

    @Override
    public String getTitle() {
        return resolveString(R.string.intro_smile_title);
    }

    @Override
    public int getIconResId() {
        return 0;
    }

    @Override
    public int getDescriptionColor() {
        return resolveColor(R.color.white);
    }

    @Override
    public String getDescription() {
        return resolveString(R.string.intro_smile_describe);
    }

    @Override
    public int getButtonResId() {
        return 0;
    }

    /**
     * Rechecks the permission, so a call without camera access does nothing. The flags open the
     * demo in a new task, clearing any existing task for it.
     */
    public void startSmileDemo() {
        if(PermissionChecker.hasPermissions(getActivity(), PERMISSIONS)) {
            Intent intent = new Intent(getActivity().getApplicationContext(), DemoSmileActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles only request code 7777, the code used by the click handler. An empty result
        // array, which can come from a cancelled request, is skipped by the length check.
        if(requestCode == 7777 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startSmileDemo();
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        smileView = view.findViewById(R.id.icIntroSmile);

        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(PermissionChecker.hasPermissions(getActivity(), PERMISSIONS)) {
                    startSmileDemo();
                }
                else {
                    // Asks with the same code 7777 that onRequestPermissionsResult matches; the
                    // demo starts from there if the user grants it.
                    PermissionChecker.requestPermissions(getActivity(), PERMISSIONS, 7777);
                }
            }
        });
    }

    @Override
    public void onPageScrolled(float fraction) {

    }

    @Override
    public void onPageSelected() {

    }

    /**
     * At position 0.25 the icon is shifted a quarter page width to the right at alpha 0, while the
     * text is at 1 - 0.4375 = 0.5625.
     */
    @Override
    public void transformPage(@NonNull View page, float position) {
        int pageWidth = page.getWidth();

        float absPosition = Math.abs(position);
        smileView.setTranslationX(pageWidth * absPosition);
        smileView.setAlpha(1 - 4 * absPosition);
        titleView.setAlpha(1 - absPosition * 1.75f);
        descriptionView.setAlpha(1 - absPosition * 1.75f);
    }
}
