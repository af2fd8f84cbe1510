/*
 * Shows an account page with the user's name, mail and sign-in type, a randomly chosen donate
 * pitch, and buttons for donating, converting an anonymous account, logging out, sending feedback,
 * rating and going back. Views are bound and the pitch is picked once in onViewCreated. User
 * details are refreshed in onStart and again after a successful account link. A donation runs
 * through the billing manager, with the lock view shown until the purchase callback returns.
 */
package com.telmenex.knuckles_snake.controllers.user;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.google.firebase.auth.FirebaseUser;
import com.telmenex.knuckles_snake.R;
import com.telmenex.knuckles_snake.auth.AuthManager;
import com.telmenex.knuckles_snake.data.billing.BillingManager;
import com.telmenex.knuckles_snake.models.core.AppUtils;
import com.telmenex.knuckles_snake.models.core.PageFragment;
import com.telmenex.knuckles_snake.models.utils.AudioHolder;

import java.util.ArrayList;
import java.util.Random;

public class UserFragment extends PageFragment implements View.OnClickListener {

    private TextView userNameView, userMailView, authTypeView, adsDescriptionView, incognitoView;
    private Button donateButton, convertButton;
    private AuthManager authSession;
    private ConstraintLayout baseLayout;
    private BillingManager purchaseManager;  // billing manager (donate)


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        purchaseManager = getPageManager().getBillingManager(); // init billing manager

        this.bindViews(view);
        setRandomAdsText();
    }

    private void bindViews(View view) {
        this.donateButton = view.findViewById(R.id.donateBtn);
        this.donateButton.setOnClickListener(this);
        this.adsDescriptionView = view.findViewById(R.id.adsDescription);
        this.convertButton = view.findViewById(R.id.convertAnonymBtn);
        this.convertButton.setOnClickListener(this);
        view.findViewById(R.id.logoutBtn).setOnClickListener(this);
        view.findViewById(R.id.backBtn).setOnClickListener(this);
        view.findViewById(R.id.mailUsLinLay).setOnClickListener(this);
        view.findViewById(R.id.rateUsLinLay).setOnClickListener(this);
        this.userNameView = view.findViewById(R.id.userName);
        this.userMailView = view.findViewById(R.id.userMail);
        this.authTypeView = view.findViewById(R.id.typeUserAuth);
        this.incognitoView = view.findViewById(R.id.typeUserAuthIncognito);
        this.baseLayout = view.findViewById(R.id.baseLayout);
        // Premium users get no bottom margin. Everyone else gets 56 dp turned into pixels, for
        // example 112 px at display density 2.0. Any exception here, such as params that are not
        // RelativeLayout params or a missing current user, shows a toast and leaves the margin
        // unchanged.
        try {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
            if (getPageManager().getUserRepository().getCurrentUser().getPremium()){  // add margin on calculate height for ads (margin of user-view)
                params.bottomMargin = 0;
            } else {
                params.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getActivity().getApplicationContext().getResources().getDisplayMetrics());
            }
            baseLayout.setLayoutParams(params);
        } catch (Exception e){
            getPageManager().showToast(getString(R.string.layout_params_error));
        }
    }

    private void setRandomAdsText() {
        Random ran = new Random();
        // nextInt(8) yields 0 to 7, and each value has a case, so both defaults are always
        // replaced. Cases 0, 1 and 4 share the plain donate title.
        int ranValue = ran.nextInt(8);
        String adsText = getString(R.string.ads_description1);
        String title = getString(R.string.donate_title);
        switch (ranValue) {
            case 0:
                title = getString(R.string.donate_title);
                adsText = getString(R.string.ads_description0);
                break;
            case 1:
                title = getString(R.string.donate_title);
                adsText = getString(R.string.ads_description1);
                break;
            case 2:
                title = getString(R.string.ads_btn_donate_title2);
                adsText = getString(R.string.ads_description2);
                break;
            case 3:
                title = getString(R.string.ads_btn_donate_title3);
                adsText = getString(R.string.ads_description3);
                break;
            case 4:
                title = getString(R.string.donate_title);
                adsText = getString(R.string.ads_description4);
                break;
            case 5:
                title = getString(R.string.ads_btn_donate_title5);
                adsText = getString(R.string.ads_description5);
                break;
            case 6:
                title = getString(R.string.ads_btn_donate_title6);
                adsText = getString(R.string.ads_description6);
                break;
            case 7:
                title = getString(R.string.ads_btn_donate_title7);
                adsText = getString(R.string.ads_description7);
                break;
        }
        donateButton.setText(title);
        adsDescriptionView.setText(adsText);
    }

    /**
     * Does nothing when there is no session or no user, so earlier text stays. Anonymous users get
     * the incognito label and convert button with the type label hidden. Other users get "G" when
     * BOOLEAN_GOOGLE_ACCOUNT is set and "@" otherwise.
     */
    private void refreshUserInfo() {
        this.authSession = getPageManager().getAuthManager();
        if (authSession != null && authSession.getUser() != null) {  // if user is not null
            FirebaseUser currentUser = authSession.getUser();
            boolean userIsAnonym = currentUser.isAnonymous();
            int authTypeVisibility = View.VISIBLE;
            int anonymousVisibility = View.GONE;
            if (userIsAnonym) {
                authTypeVisibility = View.GONE;
                anonymousVisibility = View.VISIBLE;
            } else {
                boolean isGoogleAuth = getPageManager().getPrefs().getBoolean("BOOLEAN_GOOGLE_ACCOUNT");
                if (isGoogleAuth) {
                    this.authTypeView.setText("G");
                } else {
                    this.authTypeView.setText("@");
                }
            }
            this.incognitoView.setVisibility(anonymousVisibility);
            this.convertButton.setVisibility(anonymousVisibility);
            this.authTypeView.setVisibility(authTypeVisibility);
            this.userNameView.setText(currentUser.getDisplayName());  // name
            this.userMailView.setText(currentUser.getEmail());  // mail
        }
    }


    private void donate() {
        // With no network nothing happens: no lock view and no purchase.
        boolean hasNetwork = AppUtils.checkNetwork(getActivity().getApplicationContext(), getPageManager());  // check network for donate
        if(hasNetwork){
            // The lock view stays up until the purchase callback hides it, whatever the result.
            getPageManager().getLockView().show();
            purchaseManager.purchase("telmenex_donate_to_the_author", result -> {
                if (result != null) {
                    // The thanks toast shows at most once, when any entry's sku equals the product
                    // string. Loading is hidden even for a null result.
                    for (Object info : (ArrayList) result) {
                        if (((Purchase) info).getSku().equals("telmenex_donate_to_the_author")) {
                            getPageManager().showToast(getString(R.string.thanks_for_purshare));
                            break;
                        }
                    }
                }
                getPageManager().getLockView().hide();
            });
        }
    }




    @Override
    public void onClick(View v) {
        // Every handled click first plays the click sound at the stored volume.
        AudioHolder.clickSound.play(getPageManager().getPrefs().getFloat("FLOAT_SOUNDS_0_1"));

        switch (v.getId()) {
            case R.id.donateBtn:
                this.donate();
                break;

            case R.id.backBtn:
                getPageManager().navigateTo("UserFragment_back");
                break;

            case R.id.convertAnonymBtn:
                // The user info is reloaded only when linking returns a non-null result.
                getPageManager().postPage("UserFragment_linkAnonym", null, o -> {
                    if (o != null) {
                        refreshUserInfo();
                    }
                });
                break;
            case R.id.logoutBtn:
                // BOOL_IS_FIRST_RUN_DATABASE is set to true before navigating away on logout.
                getPageManager().getPrefs().putBoolean("BOOL_IS_FIRST_RUN_DATABASE", true);
                getPageManager().navigateTo("UserFragment_logOut");
                break;
            case R.id.mailUsLinLay:
                getPageManager().navigateTo("UserFragment_sendFeedback");
                break;
            case R.id.rateUsLinLay:
                getPageManager().navigateTo("UserFragment_rateOnGooglePlay");
                break;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start, so changes made on other pages show when the user returns.
        refreshUserInfo();
    }

}
