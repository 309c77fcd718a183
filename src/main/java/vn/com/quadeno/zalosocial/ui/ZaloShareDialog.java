/*
 * Shows a dialog where a logged-in user edits a message and shares a link, with a preview of that
 * link built by TextCrawler. onCreate inflates the layout, loads the avatar, sizes the window by
 * orientation and tablet flag, and starts the crawl when the model has a URL. The callback swaps
 * the loading, failure and preview layouts and fills in the title, description and thumbnail,
 * preferring values already set on the model over crawled ones. currentItem is shared by the
 * thumbnail arrow buttons and changeImage. onCreate reads the login info and the model, so it
 * needs the four-argument constructor.
 */
package vn.com.quadeno.zalosocial.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.m6.guestlogin.listener.ConfirmationPopUpListener;
import com.android.m6.guestlogin.listener.LinkPreviewCallback;
import com.android.m6.guestlogin.listener.SocialTaskCompleted;
import com.android.m6.guestlogin.utils.Utilities;
import com.linkpreview.SourceContent;
import com.linkpreview.TextCrawler;
import com.squareup.picasso.Picasso;
import com.quadeno.mb.sdk.R;

import vn.com.quadeno.entity.social.LoginInfo;
import vn.com.quadeno.entity.social.ZaloShareFeedModel;
import vn.com.quadeno.zalosocial.ZaloShareFeeds;

public class ZaloShareDialog extends Dialog {

	private LinearLayout layoutPreviewURL;
	private LinearLayout layoutFail;
	private ZaloShareFeedModel zlSocialModel;
	private RelativeLayout layoutLoadingURL;
	private Activity activity = null;
	private SocialTaskCompleted socialTaskCompleted = null;
	private LoginInfo zlloginInfo;
	private TextCrawler textCrawler;
	/**
	 * Set to the preview's title and description inputs when onPos builds the preview; they are
	 * null until then.
	 */
	private EditText editTextTitlePost;
	private EditText editTextDescriptionPost;
	private EditText etShareContext;

	/**
	 * Index into the crawled image list of the thumbnail now shown; only changeImage moves it, and
	 * the arrow handlers check it against the list bounds first.
	 */
	private int currentItem = 0;
	/**
	 * Mirrors the no-thumbnail checkbox; true hides the image and widens the info column.
	 */
	private boolean noThumb;

	/**
	 * Leaves the login info, model and listener null, and onCreate reads the first two.
	 */
	public ZaloShareDialog(Activity context) {
		super(context);
		activity = context;
	}

	/**
	 * The model is shared, not copied: the share button writes the edited message back into it
	 * before posting.
	 */
	public ZaloShareDialog(Activity context, LoginInfo loginInfo, ZaloShareFeedModel socialModel, SocialTaskCompleted listener) {
		super(context);
		activity = context;
		zlloginInfo = loginInfo;
		zlSocialModel = socialModel;
		socialTaskCompleted = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this comes
		// first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		setContentView(R.layout.activity_zalo_share);

		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// These defaults are kept for a phone in portrait, e.g. a 1080x1920 screen gives a
		// 1047x1017 window; every other case overwrites them below.
		int widthDefault = (int)(metrics.widthPixels * 0.97);
		int heightDefault = (int)(metrics.heightPixels * 0.53);
		layoutPreviewURL =  (LinearLayout) findViewById(R.id.mto_generate_context);
		layoutLoadingURL = (RelativeLayout) findViewById(R.id.mto_zalosocial_loading);
		layoutFail = (LinearLayout) findViewById(R.id.mto_zalosocial_failed);
		etShareContext =(EditText)findViewById(R.id.etTextContent);
		Button btnShare = (Button) findViewById(R.id.btnZaloShare);
		ImageView ivAvatar = (ImageView) findViewById(R.id.profile_image);
		Picasso.with(activity)
			.load(zlloginInfo.getUrlAvatar())
			.placeholder(R.drawable.image)
			.error(R.drawable.imagenotfound)
			.resize(200, 200)
			.centerCrop()
			.into(ivAvatar);
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_zalo_share);
		// Prefills the editable message with the model's text so the user edits rather than
		// retypes it.
		etShareContext.setText(zlSocialModel.messageContext);

		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the edited text into the model first, so both the empty-URL check and the
				// posted feed see the latest message.
				zlSocialModel.messageContext = etShareContext.getText().toString();
				// With no URL, an info dialog is shown with its cancel button disabled and empty
				// handlers, and this dialog stays open.
				if (TextUtils.isEmpty(zlSocialModel.urlShare)) {
					ConfirmationDialog confirmationDialog = new ConfirmationDialog(activity, new ConfirmationPopUpListener() {
						@Override
						public void onCancel() {
						}
						@Override
						public void onRetry() {
						}
					});
					confirmationDialog.setText(activity.getResources().getString(R.string.error_message_sendmsg));
					confirmationDialog.disiableCancelButton();
					confirmationDialog.show();
				} else {
					// The request and its outcome go to the shared ZaloShareFeeds instance with
					// the caller's listener, so this dialog can close right away.
					ZaloShareFeeds zlFeed = ZaloShareFeeds.getInstance();
					zlFeed.requestAPI(activity, zlloginInfo, zlSocialModel, socialTaskCompleted);
					dismiss();
				}
			}
		});

		int typeDialog = Utilities.getScreenOrientation(activity);
		boolean isTablet = activity.getResources().getBoolean(R.bool.isTablet);

		// Tablet portrait uses 57% by 30% of the screen, tablet landscape 43% by 45% (2560x1600
		// gives 1100x720), and phone landscape 57% by 80%.
		if (typeDialog == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || typeDialog == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
			if(isTablet) {
				widthDefault  = (int) (metrics.widthPixels * 0.57);
				heightDefault = (int) (metrics.heightPixels * 0.3);
				getWindow().setLayout(widthDefault, heightDefault);
			} else {
				getWindow().setLayout(widthDefault, heightDefault);
			}
		} else {
			if(isTablet) {
				widthDefault  = (int) (metrics.widthPixels * 0.43);
				heightDefault = (int) (metrics.heightPixels * 0.45);
				getWindow().setLayout(widthDefault, heightDefault);
			} else {
				widthDefault  = (int) (metrics.widthPixels * 0.57);
				heightDefault = (int) (metrics.heightPixels * 0.8);
				getWindow().setLayout(widthDefault, heightDefault);
			}
		}

		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		// Half-dims the activity behind the dialog; touching outside closes it.
		layoutParams.dimAmount = 0.5f;
		getWindow().setAttributes(layoutParams);
		setCanceledOnTouchOutside(true);
		// Keeps the soft keyboard hidden when the dialog opens even though it holds text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Any exception from starting the preview is shown as a short toast instead of ending
		// onCreate.
		try {
			if (TextUtils.isEmpty(zlSocialModel.urlShare)) {
				layoutPreviewURL.setVisibility(View.GONE);
				((TextView)layoutFail.findViewById(R.id.tvShareFailed)).setText("There is no url now!");
				layoutFail.setVisibility(View.VISIBLE);
			} else {
				textCrawler = new TextCrawler();
				// Trimmed so surrounding whitespace does not reach the crawler; the results come
				// back through callback.
				textCrawler.makePreview(callback, zlSocialModel.urlShare.trim());
			}
		} catch (Exception e) {
			Toast.makeText(activity, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Created with the dialog, before onCreate, but it reads the layout fields only when called,
	 * by which time onCreate has set them.
	 */
	private LinkPreviewCallback callback = new LinkPreviewCallback() {
		@Override
		public void onPre() {
			// Shows the spinner and hides the preview while the crawl is running.
			layoutPreviewURL.setVisibility(View.GONE);
			layoutLoadingURL.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPos(final SourceContent sourceContent, boolean isNull) {
			layoutLoadingURL.setVisibility(View.GONE);
			// Treats a null result or an empty final URL as failure; the failure text then shows
			// the raw URL so the user still sees what will be shared.
			if (isNull || sourceContent.getFinalUrl().equals("")) {
				layoutPreviewURL.setVisibility(View.GONE);
				TextView tvShareFailed = (TextView)layoutFail.findViewById(R.id.tvShareFailed);
				if (!TextUtils.isEmpty(zlSocialModel.urlShare)) {
					tvShareFailed.setText(zlSocialModel.urlShare);
				} else {
					tvShareFailed.setText("There is no url to share now!");
				}
				layoutFail.setVisibility(View.VISIBLE);
			} else {
				final View infoLayout = layoutPreviewURL;
				final LinearLayout infoWrap = (LinearLayout) infoLayout.findViewById(R.id.info_wrap);
				final LinearLayout titleWrap = (LinearLayout) infoWrap.findViewById(R.id.title_wrap);
				final LinearLayout thumbnailOptions = (LinearLayout) infoLayout.findViewById(R.id.thumbnail_options);
				final LinearLayout noThumbnailOptions = (LinearLayout) infoLayout.findViewById(R.id.no_thumbnail_options);
				final ImageView imageSet = (ImageView) infoLayout.findViewById(R.id.image_post_set);
				final TextView title = (TextView) titleWrap.findViewById(R.id.title);
				final EditText titleInput = (EditText) titleWrap.findViewById(R.id.input_title);
				final TextView url = (TextView) infoLayout.findViewById(R.id.url);
				final TextView description = (TextView) infoLayout.findViewById(R.id.description);
				final EditText descriptionInput = (EditText) infoLayout.findViewById(R.id.input_description);
				final TextView count = (TextView) thumbnailOptions.findViewById(R.id.count);
				final CheckBox noThumbnailCheckBox = (CheckBox) noThumbnailOptions.findViewById(R.id.no_thumbnail_checkbox);
				final Button previousButton = (Button) thumbnailOptions.findViewById(R.id.post_previous);
				final Button forwardButton = (Button) thumbnailOptions.findViewById(R.id.post_forward);

				// Kept in fields so the inputs of the last built preview stay reachable outside
				// this callback.
				editTextTitlePost = titleInput;
				editTextDescriptionPost = descriptionInput;

				// The arrow row is toggled only when there is more than one crawled image; the
				// image itself is always hidden or shown to match the box.
				noThumbnailCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						noThumb = isChecked;
						if (sourceContent.getImages().size() > 1) {
							if (noThumb) {
								thumbnailOptions.setVisibility(View.GONE);
							} else {
								thumbnailOptions.setVisibility(View.VISIBLE);
							}
						}
						showHideImage(imageSet, infoWrap, noThumb ? false : true);
					}
				});

				// The arrow row starts hidden; the checkbox handler is the only code that makes it
				// visible again.
				thumbnailOptions.setVisibility(View.GONE);
				previousButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Guards the lower bound, so on the first image a click does nothing.
						if (currentItem > 0) {
							changeImage(previousButton, forwardButton, currentItem-1, sourceContent, 
								count, imageSet, sourceContent.getImages().get(currentItem-1), currentItem);
						}
					}
				});
				forwardButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Guards the upper bound, e.g. with 3 images a click at index 2 does
						// nothing.
						if (currentItem < sourceContent.getImages().size()-1) {
							changeImage(previousButton, forwardButton, currentItem+1, sourceContent, 
								count, imageSet, sourceContent.getImages().get(currentItem+1), currentItem);
						}
					}
				});

				// A non-null image URL on the model wins over crawled images; if it is empty, no
				// image is shown and the info column takes the freed width.
				if (zlSocialModel != null && zlSocialModel.urlImage != null) {
					if (!TextUtils.isEmpty(zlSocialModel.urlImage)) {
						String urlPhoto = zlSocialModel.urlImage;
						Picasso.with(activity)
							.load(urlPhoto)
							.placeholder(R.drawable.image)
							.error(R.drawable.imagenotfound)
							.resize(200, 200)
							.centerCrop()
							.into(imageSet);
							showHideImage(imageSet, infoWrap, true);
					} else {
						showHideImage(imageSet, infoWrap, false);
					}
				} else {
					// Without a model image, falls back to the first crawled image; an empty
					// result hides the image.
					String urlImage = getImageFromURL(sourceContent);
					if (!TextUtils.isEmpty(urlImage)) {
						Picasso.with(activity)
							.load(urlImage)
							.placeholder(R.drawable.image)
							.error(R.drawable.imagenotfound)
							.resize(200, 200)
							.centerCrop()
							.into(imageSet);
							showHideImage(imageSet, infoWrap, true);
					} else {
						showHideImage(imageSet, infoWrap, false);
					}
				}

				// Only null falls back to crawled text, so an empty title on the model still
				// replaces the crawled one; the same holds for the description.
				if (zlSocialModel != null && zlSocialModel.title != null) {
					title.setText(zlSocialModel.title);
				} else {
					title.setText(sourceContent.getTitle());
				}
				// The link line always shows the crawled canonical URL, not the model's URL.
				url.setText(sourceContent.getCannonicalUrl());

				if (zlSocialModel != null && zlSocialModel.description != null) {
					description.setText(zlSocialModel.description);
				} else {
					description.setText(sourceContent.getDescription());
				}
				// The preview is shown only after every field is filled, so no half-built preview
				// appears.
				layoutPreviewURL.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * The info column has zero width and a layout weight, so it takes 2 shares of the row's free
	 * space with the image shown and 3 without it.
	 */
	private void showHideImage(View view, View viewChange, boolean showImage) {
		if (showImage) {
			view.setVisibility(View.VISIBLE);
			viewChange.setPadding(5, 5, 5, 5);
			viewChange.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f ));
		} else {
			view.setVisibility(View.GONE);
			viewChange.setPadding(5, 5, 5, 5);
			viewChange.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3.0f ));
		}
	}

	/**
	 * Loads the chosen thumbnail, stores the index, and sets both arrows and the counter, e.g.
	 * index 1 of 5 images enables both arrows and shows "2 of 5".
	 */
	private void changeImage(Button previous, Button forward, int index, SourceContent sourceContent, TextView count, 
		ImageView imageSet, String url, int currentIndex) {
		Picasso.with(activity)
				.load(url)
				.placeholder(R.drawable.image)
				.error(R.drawable.imagenotfound)
				.resize(200, 200)
				.centerCrop()
				.into(imageSet);
		currentItem = index;
		if (index == 0) {
			previous.setEnabled(false);
		} else {
			previous.setEnabled(true);
		}
		// The forward arrow is disabled on the last image, as the previous arrow is on the first,
		// so the enabled state matches the handlers' bounds checks.
		if (index == sourceContent.getImages().size() - 1) {
			forward.setEnabled(false);
		} else {
			forward.setEnabled(true);
		}
		count.setText((index + 1) + " of " + sourceContent.getImages().size());
	}

	/**
	 * Returns "" when nothing was crawled, even if the model has an image URL; otherwise the
	 * model's non-null URL wins over the first crawled image.
	 */
	public String getImageFromURL(SourceContent sourceContent) {
		if (sourceContent.getImages().size() > 0) {
			if (zlSocialModel != null && zlSocialModel.urlImage != null) {
				return zlSocialModel.urlImage;
			} else {
				// Protocol-relative image URLs get an https scheme
				if (!sourceContent.getImages().get(0).contains("http") && !sourceContent.getImages().get(0).contains("https")) {
					return "https:" + sourceContent.getImages().get(0);
				} else {
					return sourceContent.getImages().get(0);
				}
			}
		}
		return "";
	}
}
