/*
 * Shows one image page: a local file URI when one is passed, otherwise a remote URL loaded with
 * Picasso. A no-connection notice appears while the device is offline, unless the issue is
 * downloaded.
 */
package com.quanorix.medical.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quanorix.medical.R;
import com.quanorix.medical.util.NetworkManager;
import com.squareup.picasso.Picasso;

public final class SimpleImageFragment extends Fragment {
    private String localUrl;
    private String globalUrl;

    private ImageView ivPic;

    /**
     * Defaults to false, so without this argument the notice appears whenever the device is
     * offline.
     */
    private boolean mIssueDownloaded = false;

    private void initArgs() {
        Bundle args = getArguments();
        // Keys that are absent leave the defaults: null URLs and false.
        if (args != null) {
            if (args.containsKey("arg_local_url")) {
                localUrl = args.getString("arg_local_url");
            }
            if (args.containsKey("arg_global_url")) {
                globalUrl = args.getString("arg_global_url");
            }
            if (args.containsKey("arg_issue_downloaded")) {
                mIssueDownloaded = args.getBoolean("arg_issue_downloaded");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initArgs();
        View v = inflater.inflate(R.layout.fragment_simple_image, container, false);

        // The notice shows only when offline with the issue not downloaded; the image load below
        // is attempted in both cases.
        if (!NetworkManager.isConnected(getActivity()) && !mIssueDownloaded) {
            v.findViewById(R.id.llNoInetLayout).setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.llNoInetLayout).setVisibility(View.GONE);
        }

        ivPic = (ImageView) v.findViewById(R.id.iv_pic);

        // A local path takes precedence; the remote URL is used only when no local path was
        // passed.
        if (localUrl != null) {
            ivPic.setImageURI(Uri.parse(localUrl));
        } else {
            Picasso.with(getActivity()).load(globalUrl).into(ivPic);
        }

        return v;
    }
}
