/*
 * Sets up one page of the intro from values supplied by a subclass: its layout, title and
 * description with their colours, and an optional action button label. The view references are
 * filled in onViewCreated, and the subclass getters are called then, once the fragment has a
 * context. The action button always starts hidden; a subclass can show it after this runs.
 */
package com.veltevex.napalarm.deskclock.intro.support;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.veltevex.napalarm.R;

/**
 * An intro page: its layout with a title, a description and an action button, hidden unless the
 * page shows it.
 */
public abstract class BaseIntroFragment extends Fragment {
    /**
     * Null until onViewCreated has run.
     */
    public TextView titleView;
    public TextView descriptionView;
    public Button actionButton;

    public abstract int getLayoutResId();

    public abstract int getTitleColor();

    public abstract String getTitle();

    public abstract int getIconResId();

    public abstract int getDescriptionColor();

    public abstract String getDescription();

    /** @return the action button's text, or 0 for the default */
    public abstract int getButtonResId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the container (the pager) adds the view itself.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.intro_title);
        descriptionView = view.findViewById(R.id.intro_description);
        actionButton = view.findViewById(R.id.intro_action);

        // Getters run here, after attachment, so they may call resolveColor and resolveString.
        titleView.setText(getTitle());
        titleView.setTextColor(getTitleColor());
        descriptionView.setText(getDescription());
        descriptionView.setTextColor(getDescriptionColor());
        // Hidden even when a label is given; only the text is set for a non-zero id.
        actionButton.setVisibility(View.GONE);
        if (getButtonResId() != 0) {
            actionButton.setText(getButtonResId());
        }
    }

    public int resolveColor(int colorResId) {
        // requireContext throws if the fragment is not attached, so call this only while attached.
        return ContextCompat.getColor(requireContext(), colorResId);
    }

    public String resolveString(int stringResId) {
        return getString(stringResId);
    }
}
