/*
 * Hosts its own stack of child fragments in fragment_frame, using mStacks for the fragments and
 * fragmentId for their tags. The two lists are kept in step, with the newest entry at index 0 and
 * the first-pushed entry at the end. pushFragment adds and shows a fragment, popFragment drops the
 * current one and shows the new head, and popToRoot keeps only the last entry. currentTabTag
 * records which tag is on screen, and each change is reported through the listener with details
 * taken from the fragment's arguments. handleBack hands back presses to a nested stack when one
 * sits at the head.
 */
package com.meltedor.android.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.meltedor.android.R;
import com.meltedor.android.models.CategoryBean;
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.player.music.MusicPlaybackManager;

import app.event.AnalyticsLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PushPopBaseFragment extends BaseFragment {

    /**
     * Parallel to fragmentId: mStacks.get(i) was pushed under fragmentId.get(i), and index 0 is
     * the most recent push.
     */
    private List<BaseFragment> mStacks = new ArrayList<>();
    private ArrayList<String> fragmentId = new ArrayList<>();

    private void notifyTabChanged(BaseFragment fragment) {
        // pushFragment has already set currentTabTag to the new fragment's tag, so the tag chooses
        // which argument keys are read.
        switch (currentTabTag) {
            case "com.meltedor.android.fragments.ArtistFragment":

                mFragmentChangeListenerInterface.logEvent(currentTabTag,
                        fragment.getArguments().getString("artistId"), "4", "4", "0");
                break;

            case "com.meltedor.android.fragments.MusicAlbumFragment":

                mFragmentChangeListenerInterface.logEvent(currentTabTag,
                        fragment.getArguments().getString("albumId"),
                        fragment.getArguments().getString("contentType"),
                        fragment.getArguments().getString("categoryType", "3"),
                        fragment.getArguments().getString("isUserPlaylist", "0"));
                break;
            case "com.meltedor.android.fragments.VideoAlbumFragment":

                mFragmentChangeListenerInterface.logEvent(currentTabTag,
                        fragment.getArguments().getString("albumId"),
                        fragment.getArguments().getString("contentType"),
                        fragment.getArguments().getString("categoryType", "3"),
                        fragment.getArguments().getString("isUserPlaylist", "0"));
                break;

            case "com.meltedor.android.fragments.RadioDetailFragment":

                // The radio id comes from the playback manager rather than from the fragment's
                // arguments.
                mFragmentChangeListenerInterface.logEvent(currentTabTag,
                        MusicPlaybackManager.getInstance().getRadioData().getRadioId(),
                        "5", "5", "0");
                break;

            case "com.meltedor.android.fragments.CategoryTabFragment":
                ArrayList<CategoryBean> categoryList = fragment.getArguments().getParcelableArrayList("categoryList");
                // Logs the category at "categoryPos" in the passed list, e.g. position 2 logs
                // categoryList.get(2)'s id, content type and category type.
                int position = fragment.getArguments().getInt("categoryPos");

                mFragmentChangeListenerInterface.logEvent(currentTabTag,
                        categoryList.get(position).getCategoryId(),
                        categoryList.get(position).getContentType(),
                        categoryList.get(position).getCategoryType(), "0");
                break;

            case "com.meltedor.android.fragments.AgendaDetailFragment":
                ContentBean contentBean = fragment.getArguments().getParcelable("content");

                // The agenda case passes three details from the parcelled content instead of four.
                mFragmentChangeListenerInterface.logEvent(currentTabTag,
                        contentBean.getAgendaId(),
                        contentBean.getArtistId(),
                        contentBean.getAgendaType());
                break;

            default:
                mFragmentChangeListenerInterface.logEvent(currentTabTag);
                break;
        }
    }

    /**
     * Marks the arguments with isReRender and gives them to getRootFragment(). When the fragment
     * already has arguments, that same bundle is changed and shared.
     */
    private void reRenderFragment(BaseFragment fragment) {
        if (null != fragment.getArguments()) {
            fragment.getArguments().putBoolean("isReRender", true);
            getRootFragment().setArguments(fragment.getArguments());
        } else {
            Bundle args = new Bundle();
            args.putBoolean("isReRender", true);
            getRootFragment().setArguments(args);
        }
    }

    public void pushFragment(String fragmentTag, BaseFragment fragment,
                             boolean showAnimation,
                             boolean addToStack, AnalyticsLogger mFragmentChangeListenerInterface,
                             View sharedView, String transitionName, boolean isForceReRender) {

        // Pushing the tag already on screen (except ArtistBaseFragment) adds nothing to the stack;
        // the listener and stack stay as they are, and the head may be rebuilt.
        if (null != currentTabTag && !currentTabTag.trim().isEmpty() && currentTabTag.equals(fragmentTag) && !fragmentTag.equals("com.meltedor.android.fragments.ArtistBaseFragment")) {

            fragment.setUserVisibleHint(true);
            if (isForceReRender) {
                androidx.fragment.app.FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                // Detaching and reattaching in one transaction destroys and recreates the head's
                // view, so its onCreateView runs again and can read isReRender.
                ft.detach(getRootFragment());
                reRenderFragment(fragment);
                ft.attach(getRootFragment());
                ft.commit();
            }
        } else {
            this.mFragmentChangeListenerInterface = mFragmentChangeListenerInterface;
            currentTabTag = fragmentTag;

            // With addToStack false the fragment is shown but not recorded, so a pop will not
            // return to it.
            if (addToStack) {
                mStacks.add(0, fragment);
                fragmentId.add(0, fragmentTag);
            }
            final androidx.fragment.app.FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            if (null != sharedView && null != transitionName) {
                ViewCompat.setTransitionName(sharedView, transitionName);
                ft.addSharedElement(sharedView, transitionName);
            }

            if (showAnimation) {
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            }

            // add, unlike replace in the pop paths, leaves earlier children in the frame beneath
            // the new one.
            ft.add(R.id.fragment_frame, fragment);
            fragment.setUserVisibleHint(true);
            // Allowing state loss stops the commit from throwing after state is saved, at the cost
            // of the transaction possibly not being restored.
            ft.commitAllowingStateLoss();

            if (null != mFragmentChangeListenerInterface) notifyTabChanged(fragment);
        }
    }

    public void popFragment(boolean showAnimation) {

        // indexOf and remove(Object) both act on the first, newest match, so both lists lose the
        // same index.
        if (null != currentTabTag && !currentTabTag.isEmpty() && fragmentId.indexOf(currentTabTag) != -1) {
            mStacks.remove(fragmentId.indexOf(currentTabTag));
            fragmentId.remove(currentTabTag);
        }
        // Needs at least one entry left; handleBack only calls this when the stack holds more than
        // one.
        final BaseFragment fragment = mStacks.get(0);
        currentTabTag = fragmentId.get(0);

        fragment.setUserVisibleHint(true);

        androidx.fragment.app.FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (showAnimation) {
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        }

        // replace removes every child currently in the frame before showing the new head.
        ft.replace(R.id.fragment_frame, fragment);
        ft.commitAllowingStateLoss();

        mFragmentChangeListenerInterface.logEvent(currentTabTag);
    }

    public void popToRoot() {
        // The last index holds the first-pushed fragment, which becomes the only entry.
        final BaseFragment fragment = mStacks.get(mStacks.size() - 1);
        currentTabTag = fragmentId.get(mStacks.size() - 1);

        mStacks.clear();
        fragmentId.clear();

        mStacks.add(fragment);
        fragmentId.add(currentTabTag);

        fragment.setUserVisibleHint(true);

        androidx.fragment.app.FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_frame, fragment);
        ft.commitAllowingStateLoss();
        mFragmentChangeListenerInterface.logEvent(currentTabTag);
    }

    /**
     * Returns the newest entry at index 0, not the first-pushed one.
     */
    public BaseFragment getRootFragment() {
        if (null != mStacks && !mStacks.isEmpty())
            return mStacks.get(0);
        else
            return null;
    }

    /**
     * A read-only view; later pushes and pops still show through it.
     */
    public List<BaseFragment> getStacks() {
        return null == mStacks ? null : Collections.unmodifiableList(mStacks);
    }

    public boolean handleBack() {
        // More than one entry is required so that a fragment remains after popping.
        if (null != mStacks && !mStacks.isEmpty() && mStacks.size() > 1 && null != currentTabTag && !currentTabTag.isEmpty()) {

            // When the head is a nested ArtistBaseFragment stack deeper than one, the back press
            // pops that inner stack and this one is left unchanged.
            if (fragmentId.get(0).equals("com.meltedor.android.fragments.ArtistBaseFragment")
                    && ((PushPopBaseFragment) mStacks.get(0)).mStacks != null
                    && ((PushPopBaseFragment) mStacks.get(0)).mStacks.size() > 1) {

                ((PushPopBaseFragment) mStacks.get(0)).handleBack();

            } else {
                popFragment(true);
            }
            // Returning true tells the caller the back press was consumed.
            return true;
        } else
            return false;
    }

}
