/*
 * Shows one campaign question at a time, sends the user's answer, and moves to social-media,
 * thank-you, error or payment screens depending on flags in the server response. onCreateView
 * fills the price text and asks ServerUtilities for the current question. The campaign id comes
 * from the arguments, from FavoriteCampaignModel, or from SocialMediaModel. Each DEFAULT response
 * is parsed in OnRequestSuccess, which switches between an option list and a scratch-code field
 * and shows the result of the previous answer. The Next button submits an answer. On
 * ANSWER_SUBMITTED the fragment either opens a social ad or requests the next question, which
 * comes back as DEFAULT again. State is shared with other screens through static flags and the
 * ThankyouFragmentObj and SocialMediaModel singletons.
 */
package com.velnodex.b4umobile.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velnodex.b4umobile.LocalPreferences;
import com.velnodex.b4umobile.MainActivity;
import com.velnodex.b4umobile.PurchaseActivity;
import com.velnodex.b4umobile.R;
import com.velnodex.b4umobile.SplashScreen;
import com.velnodex.b4umobile.adapters.QuestionAdapter;
import com.velnodex.b4umobile.models.CampaignObj;
import com.velnodex.b4umobile.models.FavoriteCampaignModel;
import com.velnodex.b4umobile.models.Option;
import com.velnodex.b4umobile.models.Question;
import com.velnodex.b4umobile.models.SocialMediaModel;
import com.velnodex.b4umobile.models.ThankyouFragmentObj;
import com.velnodex.b4umobile.networkUtil.ServerUtilities;
import com.velnodex.b4umobile.views.Prefrences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives the results of its own ServerUtilities requests through the APIRequestListener
 * callbacks, keyed by APIRequestType.
 */
public class QuestionsFragment extends Fragment implements ServerUtilities.APIRequestListener {
    private TextView tv_question, price_tag;
    private View text_tag;
    /**
     * Last question parsed from a DEFAULT response; it is null until the first successful parse.
     * The Previous button reads its campaign id and the Next button reads its question id.
     */
    private Question question;
    /**
     * Taken from the "isDirect" argument, which only the boolean factory sets; when it is true,
     * Previous always rebuilds the detail page from the campaign id.
     */
    private boolean isLoadDirectly = false;
    /**
     * Options of the current question, replaced whenever a response carries an "option" field; the
     * selected state lives in each Option object.
     */
    private ArrayList<Option> list = new ArrayList<>();
    /**
     * INVALID_POSITION means no option is picked. The Next button refuses to submit while it is
     * INVALID_POSITION, and it is reset to INVALID_POSITION each time a new question is loaded.
     */
    private int selectedOptionPosition = AdapterView.INVALID_POSITION;
    private ListView listview;
    /**
     * Static, so the values outlive this instance and are read across screens.
     * isLoadFromSocialMedia and isLoadFromLastSocialPop are cleared right after they are used
     * once. isLastQuestion mirrors the response's "server" field, and comeFromSocialMedia is
     * cleared whenever a result panel is shown.
     */
    public static Boolean isLoadFromSocialMedia = false, isLastQuestion = false,
            isLoadFromLastSocialPop = false, comeFromSocialMedia = false;
    /**
     * Scratch-code input, visible only when campaign_type is something other than "0".
     */
    private EditText et_sctach_code;
    /**
     * From the "price" argument; passed on to the thank-you, social-media and error screens and to
     * PurchaseActivity.
     */
    private String price = null;
    /**
     * Set once an error screen or a final thank-you screen has been opened; onCreateView then
     * skips the question request when the view is rebuilt.
     */
    private boolean isError = false;
    /**
     * True until the first DEFAULT response is handled, so no result panel is shown for an answer
     * that was never given.
     */
    boolean isFirstQuestion = true;
    /**
     * Raw campaign JSON from the "data" argument. It becomes null in onCreateView when that
     * argument is absent, because the second read passes no default.
     */
    String data = "";
    /**
     * Set from campaign_type on each question; it decides whether Next sends the typed code or the
     * selected option's id.
     */
    boolean isCurrentScratchCode = false;
    /**
     * Set to true when a scratch-code submit is attempted and reset to false on the option path.
     */
    boolean isLastScratchCode = false;
    private TextView tv_correct, tv_in_correct;
    private LinearLayout ans_wrong, ans_right;

    /**
     * Driven by socialpops.ad_on_last and socialpops.ad_on_next. Only the values "1" and "0"
     * change these flags; any other value keeps the previous setting.
     */
    private Boolean adOnLast = false;
    private Boolean adOnNext = false;

    /**
     * String form of the "id" argument. It is null when the fragment has no arguments, so the
     * submit paths fill it from SocialMediaModel first.
     */
    private String campaignID;
    private TextView tv_question_text;
    /**
     * Last res_msg other than "Na"; both result labels show it.
     */
    private String answerREsult;

    /**
     * Stores the id as a string under "id", so every factory variant is read the same way in
     * onCreateView.
     */
    public static QuestionsFragment getInstance(int campaignID, String price, String data) {
        Bundle bundle = new Bundle();
        bundle.putString("id", "" + campaignID);
        bundle.putString("price", price);
        bundle.putString("data", data);
        QuestionsFragment questionsFragment = new QuestionsFragment();
        questionsFragment.setArguments(bundle);
        return questionsFragment;
    }

    /**
     * "" + campaignID turns a null id into the four-character text "null", not into a missing
     * argument.
     */
    public static QuestionsFragment getInstance(String campaignID, String price, String data) {
        Bundle bundle = new Bundle();
        bundle.putString("id", "" + campaignID);
        bundle.putString("price", price);
        bundle.putString("data", data);
        QuestionsFragment questionsFragment = new QuestionsFragment();
        questionsFragment.setArguments(bundle);
        return questionsFragment;
    }

    /**
     * Sets "isDirect" but no "data", so onCreateView parses an empty string, campaign stays null,
     * and the price text uses the "price" argument.
     */
    public static QuestionsFragment getInstance(int campaignID, String price, boolean isFromDetail) {
        Bundle bundle = new Bundle();
        bundle.putString("id", "" + campaignID);
        bundle.putString("price", price);
        bundle.putBoolean("isDirect", isFromDetail);
        QuestionsFragment questionsFragment = new QuestionsFragment();
        questionsFragment.setArguments(bundle);
        return questionsFragment;
    }


    /**
     * Built in onCreateView with this fragment as listener; it stays null until the view is
     * created.
     */
    ServerUtilities serverUtilities;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Prefrences must be initialised before OnRequestSuccess reads and writes the per-campaign
        // first-time flags.
        Prefrences.getInstance().Initialize(getActivity());

        // Stays true while this view exists; onDestroyView sets it back to false.
        MainActivity.isQuestionShowing = true;
        final View view = inflater.inflate(R.layout.question_answer, container, false);
        tv_question = view.findViewById(R.id.tv_question);
        listview = view.findViewById(R.id.listview);
        price_tag = view.findViewById(R.id.price_tag);

        ans_right = view.findViewById(R.id.ans_right);
        ans_wrong = view.findViewById(R.id.ans_wrong);
        tv_question_text = view.findViewById(R.id.tv_question_text);
        et_sctach_code = view.findViewById(R.id.et_sctach_code);
        tv_correct = view.findViewById(R.id.tv_correct);
        tv_in_correct = view.findViewById(R.id.tv_in_correct);


        // If parsing fails this stays null, and the price text falls back to the "price" argument.
        CampaignObj campaign = null;
        if (getArguments() != null) {
            this.data = getArguments().getString("data", "");
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                campaign = objectMapper.readValue(this.data, CampaignObj.class);
            } catch (IOException e) {
                e.getMessage();
            }
        }
        // Previous button. If there is no campaign JSON, or the screen was opened directly, the
        // detail page is rebuilt from question.getCampaignId(), or from the campaign id argument
        // while no question has been loaded.
        view.findViewById(R.id.cam_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoadDirectly) {
                    if (QuestionsFragment.this.data != null && !QuestionsFragment.this.data.isEmpty()) {
                        // Pops the top back-stack entry before pushing a new DetailPageFragment
                        // built from the same campaign JSON.
                        getActivity().getSupportFragmentManager().popBackStack();
                        DetailPageFragment detailPageFragment = new DetailPageFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("data", QuestionsFragment.this.data);
                        detailPageFragment.setArguments(bundle);
                        loadFragment(detailPageFragment);
                    } else {
                        // Replaces the container without a back-stack entry, so Back does not
                        // return to this question screen.
                        loadFragmentWithoutTrace(DetailPageFragment.getInstance(question != null ? question.getCampaignId() : campaignID));
                    }
                } else {
                    loadFragmentWithoutTrace(DetailPageFragment.getInstance(question != null ? question.getCampaignId() : campaignID));
                }
            }
        });
        text_tag = view.findViewById(R.id.text_tag);
        serverUtilities = new ServerUtilities(getActivity(), this);
        if (getArguments() != null) {
            this.campaignID = getArguments().getString("id");
            this.price = getArguments().getString("price");
            this.isLoadDirectly = getArguments().getBoolean("isDirect");
            // Read again without a default, so a missing "data" argument leaves data null, and
            // Previous then takes the id-based branch.
            this.data = getArguments().getString("data");

            // Three ways to build the price text. Example: a parsed campaign with price_show "5"
            // and isLoadDirectly false gives the charge text, a space, then "5". If isLoadDirectly
            // is true, or no campaign was parsed, the "price" argument is used instead, followed
            // by a trailing space.
            if (campaign != null && campaign.getPrice_show() != null && !campaign.getPrice_show().isEmpty()) {
                if (isLoadDirectly) {
                    StringBuilder price_str = new StringBuilder(300);
                    price_str.append(getActivity().getResources().getString(R.string.question_screen_text_charge));
                    price_str.append(" ");
                    if (this.price != null) {
                        price_str.append(this.price);
                    }
                    price_str.append(" ");
                    price_tag.setText(price_str.toString());
                } else {
                    StringBuilder price_str = new StringBuilder(300);
                    price_str.append(getActivity().getResources().getString(R.string.question_screen_text_charge));
                    price_str.append(" ");
                    if (campaign.getPrice_show() != null) {
                        price_str.append(campaign.getPrice_show());
                    }
                    price_tag.setText(price_str.toString());
                }
            } else {
                StringBuilder price_str = new StringBuilder(300);
                price_str.append(getActivity().getResources().getString(R.string.question_screen_text_charge));
                price_str.append(" ");
                if (this.price != null) {
                    price_str.append(this.price);
                }
                price_str.append(" ");
                price_tag.setText(price_str.toString());
            }
            // Fields outlive the view, so a rebuilt view sends no new request once a question was
            // parsed or an error was shown.
            if (question == null && !isError) {
                serverUtilities.getQuestionOfCampaign(campaignID);

            }
        } else if (FavoriteCampaignModel.getInstance().getHasFavouriteCampaign() != null) {
            FavoriteCampaignModel.getInstance().setHasFavouriteCampaign(null);
            SplashScreen.launchFromUrl = false;
            StringBuilder price_str = new StringBuilder(300);
            price_str.append(getActivity().getResources().getString(R.string.question_screen_text_charge));
            price_str.append(" ");
            if (FavoriteCampaignModel.getInstance().getPriceShow() != null) {
                price_str.append(FavoriteCampaignModel.getInstance().getPriceShow());
            }
            price_tag.setText(price_str.toString());
            serverUtilities.getQuestionOfCampaign(FavoriteCampaignModel.getInstance().getCampaignId());

        } else {
            // The price label is only filled when the screen was opened from social media; the
            // question request below is sent in every case with SocialMediaModel's campaign id.
            if (isLoadFromSocialMedia) {
                StringBuilder price_str = new StringBuilder(300);
                price_str.append(getActivity().getResources().getString(R.string.question_screen_text_charge));
                price_str.append(" ");
                if (SocialMediaModel.getInstance().getPriceShow() != null) {
                    price_str.append(SocialMediaModel.getInstance().getPriceShow());
                } else if (FavoriteCampaignModel.getInstance().getPriceShow() != null) {
                    price_str.append(FavoriteCampaignModel.getInstance().getPriceShow());
                }
                price_tag.setText(price_str.toString());

                isLoadFromSocialMedia = false;
            }
            serverUtilities.getQuestionOfCampaign(SocialMediaModel.getInstance().getCampaignId());
        }


        /**
         * NEXT BUTTON CLICK
         */

        view.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scratch questions: an empty field only shows an error on the input; any text is
                // sent as the answer and the field is then cleared.
                if (isCurrentScratchCode) {
                    isLastScratchCode = true;
                    if (et_sctach_code.getText().toString().length() < 1) {
                        et_sctach_code.setError(getResources().getString(R.string.question_screen_sctach_error));
                    } else {
                        if (campaignID == null)
                            campaignID = SocialMediaModel.getInstance().getCampaignId();
                        serverUtilities.submitAnswer(campaignID, "" + question.getQuestionId(), "" + et_sctach_code.getText().toString());
                        text_tag.setVisibility(View.GONE);


                        // The first option's text is only logged here; it does not affect what is
                        // submitted.
                        String correct_option = list.isEmpty() ? null : list.get(0).getQuestionOption();
                        Log.i("right op", correct_option + "++++");

                        if (list == null || list.size() == 0 || list.get(0).getQuestionOption() == null) {
                            et_sctach_code.setText("");
                        }

                        try {
                            et_sctach_code.setText("");
                        } catch (Exception e) {
                            e.printStackTrace();
                            et_sctach_code.setText("");
                        }

                    }
                } else {
                    // Option questions: with no selection only a toast is shown; otherwise the
                    // selected Option's id is sent, not its list position.
                    if (selectedOptionPosition == AdapterView.INVALID_POSITION) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.question_screen_text_select_option), Toast.LENGTH_LONG).show();
                    } else {
                        if (campaignID == null)
                            campaignID = SocialMediaModel.getInstance().getCampaignId();
                        if (isCurrentScratchCode) {
                            if (et_sctach_code.getText().toString().length() < 1) {
                                serverUtilities.submitAnswer(campaignID, "" + question.getQuestionId(), "" + et_sctach_code.getText().toString());
                            }
                            text_tag.setVisibility(View.GONE);
                        } else if (list.size() > 0) {
                            serverUtilities.submitAnswer(campaignID, "" + question.getQuestionId(), "" + list.get(selectedOptionPosition).getId());
                            text_tag.setVisibility(View.GONE);
                        }
                    }
                    isLastScratchCode = false;
                }
            }
        });
        // An empty listener makes the background clickable, so taps on it are consumed and do not
        // reach views underneath.
        view.findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Marks only the tapped option as selected, records its position for Next, and sets a
        // fresh adapter so every row redraws its selected state.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * Callback method to be invoked when an item in this AdapterView has
             * been clicked.
             * <p/>
             * Implementers can call getItemAtPosition(position) if they need
             * to access the data associated with the selected item.
             *
             * @param parent   The AdapterView where the click happened.
             * @param view     The view within the AdapterView that was clicked (this
             *                 will be a view provided by the adapter)
             * @param position The position of the view in the adapter.
             * @param id       The row id of the item that was clicked.
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < list.size(); i++) {
                    Option option = list.get(i);
                    if (i == position) {
                        option.setSelected(true);
                    } else {
                        option.setSelected(false);
                    }
                    list.set(i, option);
                }
                selectedOptionPosition = position;
                QuestionAdapter questionAdapter = new QuestionAdapter(getActivity(), list);
                listview.setAdapter(questionAdapter);
            }
        });
        return view;
    }

    /**
     * On successful API request.
     *
     * @param requestType Request identifier.
     * @param jsonNode    Response body.
     */

    @Override
    public void OnRequestSuccess(ServerUtilities.APIRequestType requestType, JsonNode jsonNode) {
        // DEFAULT carries a question, or the end of a campaign; ANSWER_SUBMITTED follows a submit
        // and either shows an ad or requests the next question, which arrives here as DEFAULT
        // again.
        switch (requestType) {
            case DEFAULT:
                try {
                    // JsonNode.get returns null for a missing field, so any absent key throws a
                    // NullPointerException that is caught below; the response is then dropped and
                    // the screen keeps whatever was already applied.
                    String previous_question = jsonNode.get("result").get("previous_question").asText();
                    // lastAns holds the same previous_question text, passed on as the last answer
                    // to later screens.
                    String lastAns = jsonNode.get("result").get("previous_question").asText();
                    String bonus = jsonNode.get("campaign-bonus").asText();

                    String campaignId = jsonNode.get("result").get("campaign_id").asText();


                    String res_msg = jsonNode.get("result").get("res_msg").asText();

                    String ad_on_next = jsonNode.get("socialpops").get("ad_on_next").asText();
                    String ad_on_last = jsonNode.get("socialpops").get("ad_on_last").asText();

                    String userLoginKey = jsonNode.get("parameters").get("key").asText();


                    // Cleared before each response so later screens only see the scratch flag when
                    // the last-question branch sets it.
                    ThankyouFragmentObj.getInstance().setScratch(false);


                    // "server" equal to "1" marks the end of the campaign; any other value means
                    // more questions follow.
                    if (jsonNode.get("server").asText().equals("1")) {
                        isLastQuestion = true;
                    } else {
                        isLastQuestion = false;
                    }
                    // Stored so later screens and the campaignID fallbacks use the id and key of
                    // the current response.
                    SocialMediaModel.getInstance().setCampaignId(campaignId);
                    SocialMediaModel.getInstance().setUserLoginKey(userLoginKey);

                    if (ad_on_next.equals("1")) {
                        adOnNext = true;
                    } else if (ad_on_next.equals("0")) {
                        adOnNext = false;

                    }

                    if (ad_on_last.equals("1")) {
                        adOnLast = true;
                    } else if (ad_on_last.equals("0")) {
                        adOnLast = false;
                    }

                    // "Na" keeps the previous result message
                    if (!res_msg.equals("Na") && res_msg != null) {

                        answerREsult = res_msg;
                    }


                    // Only the exact text "true" counts as a right answer; an empty
                    // previous_question counts as wrong.
                    boolean isCurrentAnsRight = previous_question.equals("true") ? true : false;
                    // campaign_type "0" shows the option list; any other value switches to the
                    // scratch-code field.
                    if (jsonNode.get("result").get("campaign_type").asText().equals("0")) {
                        isCurrentScratchCode = false;
                        listview.setVisibility(View.VISIBLE);
                        et_sctach_code.setVisibility(View.GONE);

                        tv_question_text.setText(getResources().getString(R.string.question_screen_text_select_option));

                    } else {
                        isCurrentScratchCode = true;
                        listview.setVisibility(View.GONE);
                        et_sctach_code.setVisibility(View.VISIBLE);

                        tv_question_text.setText(getResources().getString(R.string.question_screen_text_scratch));
                    }

                    // Last question with an ad. Scratch campaigns with a result pass the full
                    // outcome to SocialMedia and copy it into ThankyouFragmentObj; without a
                    // result ("Na") only the campaign data is passed; option campaigns open a
                    // plain SocialMedia. The ad type is "last" in each case.
                    if (jsonNode.get("server").asText().equals("1") && adOnLast == true) {
                        if (isCurrentScratchCode) {
                            if (campaignID == null)
                                campaignID = SocialMediaModel.getInstance().getCampaignId();
                            SocialMediaModel.getInstance().setSocialAdType("last");
                            // Credits are updated before navigating; the commit runs later, so the
                            // rest of this method still updates this fragment's views.
                            String bonus_credit = jsonNode.get("overall-bonus").asText();
                            String credit = jsonNode.get("overall-credits").asText();
                            ((MainActivity) getActivity()).updateBonusCredit(bonus_credit, credit);

                            if (!res_msg.equals("Na")) {
                                ThankyouFragmentObj.getInstance().setScratch(isCurrentScratchCode);
                                ThankyouFragmentObj.getInstance().setAnswerRight(isCurrentAnsRight);
                                ThankyouFragmentObj.getInstance().setId(campaignID);
                                ThankyouFragmentObj.getInstance().setPrice(price);
                                ThankyouFragmentObj.getInstance().setData(data);
                                ThankyouFragmentObj.getInstance().setLastAns(lastAns);
                                ThankyouFragmentObj.getInstance().setQuestionResult(res_msg);
                                ThankyouFragmentObj.getInstance().setWithserverResult(true);
                                loadFragment(SocialMedia.getInstance(isCurrentAnsRight, isCurrentScratchCode, campaignID, price, data, lastAns, res_msg, true));
                            } else {
                                ThankyouFragmentObj.getInstance().setScratch(isCurrentScratchCode);
                                ThankyouFragmentObj.getInstance().setId(campaignID);
                                ThankyouFragmentObj.getInstance().setPrice(price);
                                ThankyouFragmentObj.getInstance().setData(data);
                                ThankyouFragmentObj.getInstance().setWithserverResult(false);
                                loadFragment(SocialMedia.getInstance(isCurrentScratchCode, campaignID, price, data, false));
                            }

                        } else {
                            if (campaignID == null)
                                campaignID = SocialMediaModel.getInstance().getCampaignId();

                            ThankyouFragmentObj.getInstance().setScratch(false);
                            SocialMediaModel.getInstance().setSocialAdType("last");


                            String bonus_credit = jsonNode.get("overall-bonus").asText();
                            String credit = jsonNode.get("overall-credits").asText();
                            ((MainActivity) getActivity()).updateBonusCredit(bonus_credit, credit);
                            loadFragment(new SocialMedia());
                        }
                    } else if (jsonNode.get("server").asText().equals("1")) {
                        // Setting isError stops a rebuilt view from asking for another question
                        // after the campaign ended.
                        isError = true;
                        if (campaignID == null)
                            campaignID = SocialMediaModel.getInstance().getCampaignId();
                        if (!previous_question.isEmpty() && !isFirstQuestion) {
                            if (!res_msg.equals("Na")) {
                                loadFragment(ThankYouFragment.getInstance(isCurrentAnsRight, isCurrentScratchCode, campaignID, price, data, lastAns, res_msg));

                            } else {
                                loadFragment(ThankYouFragment.getInstance(isCurrentScratchCode, campaignID, price, data));
                            }

                        } else if (isLoadFromLastSocialPop && !res_msg.equals("Na")) {
                            loadFragment(ThankYouFragment.getInstance(isCurrentAnsRight, isCurrentScratchCode, campaignID, price, data, lastAns, res_msg));
                            isLoadFromLastSocialPop = false;

                        } else {
                            loadFragment(ThankYouFragment.getInstance(isCurrentScratchCode, campaignID, price, data));
                        }
                        String bonus_credit = jsonNode.get("overall-bonus").asText();
                        String credit = jsonNode.get("overall-credits").asText();
                        ((MainActivity) getActivity()).updateBonusCredit(bonus_credit, credit);

                    }


                    // The first question has no previous answer to show a result for
                    if (isFirstQuestion && !comeFromSocialMedia) {
                        isFirstQuestion = false;
                    } else {
                        // From here on each response reports the previous answer: both labels show
                        // answerREsult, and exactly one of the right or wrong panels becomes
                        // visible.
                        comeFromSocialMedia = false;


                        if (isLastScratchCode) {
                            tv_correct.setText(answerREsult);
                            tv_in_correct.setText(answerREsult);
                        } else {
                            tv_correct.setText(answerREsult);
                            tv_in_correct.setText(answerREsult);
                        }

                        if (isCurrentAnsRight) {
                            ans_right.setVisibility(View.VISIBLE);
                            ans_wrong.setVisibility(View.GONE);
                        } else {
                            ans_right.setVisibility(View.GONE);
                            ans_wrong.setVisibility(View.VISIBLE);
                        }

                    }

                    // A new question has new options, so the old selection must not carry over to
                    // Next.
                    selectedOptionPosition = AdapterView.INVALID_POSITION;
                    ObjectMapper objectMapper = new ObjectMapper();
                    question = objectMapper.readValue(jsonNode.get("result").toString(), Question.class);
                    // toString keeps JSON quotes for a text node, e.g. "12" becomes "\"12\""; the
                    // flag is read and written with this same key.
                    String camp_id = jsonNode.get("result").get("campaign_id").toString();
                    // The hint shows once per campaign: only while no flag is stored and
                    // previous_question is empty, and the flag is stored in the same step. Once it
                    // is stored, the hint stays hidden.
                    if (!Prefrences.getInstance().getisFirstTime(camp_id)) {
                        if (jsonNode.get("result").get("previous_question").asText().equals("")) {
                            Prefrences.getInstance().setisFirstTime(camp_id);
                            text_tag.setVisibility(View.VISIBLE);
                        }
                    } else {
                        text_tag.setVisibility(View.GONE);
                    }
                    tv_question.setText(question.getQuestionContent());
                    LocalPreferences prefs = new LocalPreferences(getActivity());
                    prefs.getAppLanguageSettings();
                    // When the response has no "option" field, list keeps the previous options,
                    // which scratch questions do not display.
                    if (jsonNode.get("result").has("option")) {
                        list = (ArrayList<Option>) new ObjectMapper().readValue(jsonNode.get("result").get("option").toString(), new TypeReference<List<Option>>() {
                        });
                        if (list.size() > 0) {
                            Log.e("option is", list.get(0).getQuestionOption() + "+++++++");
                        }

                        QuestionAdapter questionAdapter = new QuestionAdapter(getActivity(), list);
                        listview.setAdapter(questionAdapter);
                    }
                    // Bonus and credit totals are refreshed on every successfully parsed question.
                    String bonus_credit = jsonNode.get("overall-bonus").asText();
                    String credit = jsonNode.get("overall-credits").asText();
                    ((MainActivity) getActivity()).updateBonusCredit(bonus_credit, credit);

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ANSWER_SUBMITTED:
                // With ads on next, every submit goes to SocialMedia with ad type "next" instead
                // of requesting the next question.
                if (adOnNext == true) {
                    ThankyouFragmentObj.getInstance().setScratch(false);
                    SocialMediaModel.getInstance().setSocialAdType("next");
                    String bonus_credit = jsonNode.get("overall-bonus").asText();
                    String credit = jsonNode.get("overall-credits").asText();
                    ((MainActivity) getActivity()).updateBonusCredit(bonus_credit, credit);
                    loadFragment(new SocialMedia());
                } else {
                    try {
                        // The next question is requested before the credits are read, so a missing
                        // credit field is ignored by the empty catch and the question still loads.
                        serverUtilities.getQuestionOfCampaign(campaignID);
                        String bonus_credit = jsonNode.get("overall-bonus").asText();
                        String credit = jsonNode.get("overall-credits").asText();
                        ((MainActivity) getActivity()).updateBonusCredit(bonus_credit, credit);
                    } catch (Exception e) {

                    }


                }

                break;

        }


    }

    @Override
    public void OnLoginExpired() {

    }

    /**
     * Failed API request.
     * The error is either a network related or a server related
     *
     * @param requestType Request identifier.
     * @param error       Volley error.
     */

    @Override
    public void OnRequestError(ServerUtilities.APIRequestType requestType, VolleyError error) {
        // DEFAULT failure: pops the top entry and opens ErrorFragment with the same id, price and
        // data; isError keeps a rebuilt view from retrying.
        switch (requestType) {
            case DEFAULT:
                try {

                    getActivity().getSupportFragmentManager().popBackStack();
                    loadFragment(ErrorFragment.getInstance(campaignID, price, data));
                    isError = true;

                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;
            case ANSWER_SUBMITTED:

                // Messages containing "error" or "Error" use the shared popup; any other message
                // is shown with an offer to buy credits.
                if (error.getMessage().contains("error") || error.getMessage().contains("Error")) {
                    serverUtilities.showDefaultErrorPopup(error.getMessage());
                } else {
                    AlertDialog.Builder alertDialog
                            = new AlertDialog.Builder(getActivity());
                    alertDialog.setTitle(getString(R.string.allert_text_error));
                    alertDialog.setMessage(error.getMessage());
                    alertDialog.setPositiveButton(getResources().getString(R.string.question_screen_purchase_credit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                getActivity().getSupportFragmentManager().popBackStack();
                                // Opens the payment screen first, then hands the price and
                                // campaign id to PurchaseActivity through static fields. A
                                // non-numeric campaignID such as "abc" throws in parseInt, and the
                                // catch leaves the payment screen open without questionID.
                                loadFragment(Payment.getInstance(true));
                                if (price != null) {
                                    PurchaseActivity.price = price;
                                } else if (FavoriteCampaignModel.getInstance().getPriceShow() != null) {
                                    PurchaseActivity.price = FavoriteCampaignModel.getInstance().getPriceShow();
                                } else {
                                    price = null;
                                }
                                PurchaseActivity.questionID = Integer.parseInt(campaignID);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    alertDialog.show();
                }
                break;
            // A failed favourite-viewed call still requests the favourite campaign's question.
            case FAVORITECAMPAIGN_VIEWED:
                serverUtilities.getQuestionOfCampaign(FavoriteCampaignModel.getInstance().getCampaignId());


                break;
        }
    }

    /**
     * Replaces the main container and adds a back-stack entry named "", so Back returns to this
     * screen.
     */
    private void loadFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.addToBackStack("");
        transaction.replace(R.id.big_container, fragment).commit();
    }

    /**
     * Same replacement but without a back-stack entry.
     */
    private void loadFragmentWithoutTrace(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.big_container, fragment).commit();
    }

    /**
     * Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every back-stack entry; then
     * the fragments in both containers are removed, and any exception is ignored.
     */
    public void clearAllScreens() {
        getActivity().getSupportFragmentManager().popBackStack(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        try {
            if (getActivity().getSupportFragmentManager().findFragmentById(R.id.big_container) != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(getActivity().getSupportFragmentManager().findFragmentById(R.id.big_container)).commit();
            }
            if (getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_area) != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_area)).commit();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tells MainActivity the question screen is gone, pairing with the flag set in
        // onCreateView.
        MainActivity.isQuestionShowing = false;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

}
