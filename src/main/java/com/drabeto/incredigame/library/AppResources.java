/*
 * Gives each resource the library's screens use a fixed name, grouped by kind into nested classes
 * whose constants each copy a generated R id. Because BaseActivity implements this interface, its
 * subclasses can write LayoutResources.splash or ViewIds.emailField without a prefix. A screen can
 * be pointed at a different layout, view or string by changing only the right-hand side here. The
 * names often differ from the resource names, and several names map to the same resource, so trace
 * a screen through this file rather than through the resource names. The constants are ids, not
 * content: text needs getString and views need findViewById.
 */
package com.drabeto.incredigame.library;

/**
 * The library's resources under the names its screens use. Classes implementing this interface
 * use the nested names bare.
 */
public interface AppResources {

	/**
	 * Layout ids; a screen passes one to setContentView, as FacebookLeaderboardsViewerActivity
	 * does with facebook_leaderboards.
	 */
	public static class LayoutResources {
		public static final int splash = R.layout.splash;
		public static final int welcome = R.layout.welcome;
		public static final int register = R.layout.register;
		public static final int popup = R.layout.popup;
		public static final int rateApp = R.layout.rate;
		public static final int game_list = R.layout.game_list;
		public static final int game_list_header = R.layout.game_list_header;
		public static final int game_list_item = R.layout.game_list_item;
		public static final int game_lobby = R.layout.game_lobby;
		/**
		 * Named for its use in the lobby while the layout itself is players_grid_item, so a search
		 * for either name alone misses the other.
		 */
		public static final int lobby_player_item = R.layout.players_grid_item;
		public static final int game_over = R.layout.game_over;
		public static final int game_over_row = R.layout.game_over_summary_row;
		public static final int leaderboards = R.layout.leaderboards;
		/**
		 * leaderboards and leaderboardsViewer are two different layouts; the viewer's layout is
		 * leaderboards_main.
		 */
		public static final int leaderboardsViewer = R.layout.leaderboards_main;
		public static final int leaderboardRow = R.layout.leaderboards_row;
		public static final int moreCoins = R.layout.more_coins;
		public static final int buyItem = R.layout.more_coins_item;
		public static final int friend_picker = R.layout.pick_friends_activity;
		public static final int facebook_leaderboards = R.layout.facebook_leaderboards;
	}

	/**
	 * View ids looked up with findViewById. ChatActivity calls a method on the chat_send view
	 * without a null check, so any layout a subclass sets before ChatActivity.onCreate must
	 * contain that view.
	 */
	public static class ViewIds {
		public static final int facebookButton = R.id.facebook_connect_btn;
		public static final int signupButton = R.id.signup_btn;
		public static final int guestButton = R.id.guest_btn;
		public static final int dateText = R.id.dateDisplay;
		public static final int dateButton = R.id.pickDate;
		public static final int submitButton = R.id.BtnSubmit;
		public static final int emailField = R.id.EditTextEmail;
		public static final int firstNameField = R.id.EditTextFirstName;
		public static final int lastNameField = R.id.EditTextLastName;
		public static final int maleRadio = R.id.radio_male;
		public static final int femaleRadio = R.id.radio_female;
		public static final int popupButton1 = R.id.left_popup_button;
		public static final int popupButton2 = R.id.hide_popup_button;
		public static final int popupImage = R.id.popup_title_image;
		public static final int popupTitle = R.id.popup_title;
		public static final int popupMessage = R.id.popup_message;
		public static final int ratingBar = R.id.rating;
		public static final int rateButton = R.id.submit_button;
		public static final int play_now_button = R.id.play_now_button;
		public static final int tutorial_option = R.id.play_tutorial;
		public static final int game_list_container = R.id.vertical_container;
		public static final int buy_in_text = R.id.buy_in_tv;
		public static final int game_score_text = R.id.players_tv;
		public static final int win_text = R.id.win_tv;
		public static final int time_text = R.id.length_tv;
		public static final int join_button = R.id.join_button;
		public static final int table_name_text = R.id.table_name_tv;
		public static final int player_count_text = R.id.num_of_players_tv;
		public static final int player_grid = R.id.players_info_grid;
		public static final int player_image = R.id.player_grid_pic;
		public static final int player_name_text = R.id.player_grid_name;
		public static final int player_subtitle_text = R.id.player_grid_stats;
		public static final int chat_drawer = R.id.chat_drawer;
		public static final int chat_messages = R.id.chat_tvs_ll;
		public static final int chat_scroll = R.id.chat_sv;
		public static final int chat_text = R.id.chat_edittext;
		public static final int chat_send = R.id.chat_submit_button;
		public static final int facebook_button = R.id.game_over_facebook_share;
		public static final int review_game_button = R.id.review_hands_button;
		public static final int play_again_button = R.id.game_over_play_again_button;
		public static final int rank_table = R.id.game_over_table_layout;
		public static final int row_position_text = R.id.game_over_number;
		public static final int row_profile_image = R.id.game_over_pic;
		public static final int row_user_name_text = R.id.game_over_name;
		public static final int row_score_text = R.id.game_over_score;
		public static final int row_gems_text = R.id.game_over_win;
		public static final int leaderboardTable = R.id.tableLayoutLeaderBoards;
		public static final int positionText = R.id.leaderboards_number;
		public static final int profilePicture = R.id.leaderboards_pic;
		public static final int playerNameText = R.id.leaderboards_name;
		public static final int scoreText = R.id.leaderboards_coins;
		public static final int detailsText = R.id.leaderboards_net_win;
		public static final int facebookShareButton = R.id.leaderboards_facebook_share;
		public static final int tapjoyButton = R.id.free_coins_button;
		/**
		 * facebookButton, facebook_button, facebookShareButton and facebookConnectButton are four
		 * distinct ids, and only their spelling tells them apart.
		 */
		public static final int facebookConnectButton = R.id.fconnect_iv;
		public static final int productsContainer = R.id.btns_view;
		public static final int priceText = R.id.price_tv;
		public static final int itemNameText = R.id.description_tv;
		public static final int buyButton = R.id.buy_button;
		public static final int friend_picker_fragment = R.id.friend_picker_fragment;
		public static final int invite_friends_button = R.id.invite_friends_button;
	}

	/**
	 * String resource ids, resolved with getString; BaseFacebookConnectActivity, for example,
	 * shows pleaseWait as its progress message.
	 */
	public static class StringResources {
		public static final int appName = R.string.app_name;
		/**
		 * Same resource as appName, so code may use either spelling and gets the same text.
		 */
		public static final int app_name = R.string.app_name;
		/**
		 * redirect_popup_positive and redirect_popup_negative point at the same ok and close
		 * strings. Editing that text changes both sets of buttons, while repointing one name here
		 * changes only that name.
		 */
		public static final int BUTTON_OK = R.string.ok;
		public static final int BUTTON_CLOSE = R.string.close;
		/**
		 * These hold the ids of the strings, not their values; the value comes from getString at
		 * run time.
		 */
		public static final int TAPJOY_APP_ID = R.string.tapjoy_app_id;
		public static final int TAPJOY_SECRET_KEY = R.string.tapjoy_secret;
		public static final int tapjoy_game_over_action = R.string.tapjoy_action_1;
		public static final int connectionFailed = R.string.noInternetConnection;
		public static final int FACEBOOK_PAGE_TOAST = R.string.fb_like;
		public static final int FACEBOOK_SHARE_NAME = R.string.post_fb_title;
		public static final int FACEBOOK_SHARE_SUCCESS_TITLE = R.string.facebook_share_success_title;
		public static final int FACEBOOK_SHARE_SUCCESS_TEXT = R.string.post_fb_text;
		public static final int loginDialogName = R.string.login_dialog_name;
		public static final int noticeDialogName = R.string.notice_dialog_name;
		public static final int noticeDialogEmail = R.string.notice_dialog_email;
		public static final int fieldEmptyFormat = R.string.mandatotyField;
		public static final int fieldInvalidFormat = R.string.invalidEmail;
		public static final int fieldTooShortFormat = R.string.lengthLessThenLimit;
		public static final int emailLabel = R.string.email;
		public static final int firstNameLabel = R.string.firstName;
		public static final int lastNameLabel = R.string.lastName;
		public static final int birthDateLabel = R.string.dateOfBirth;
		public static final int genderMissing = R.string.gender_mandatory;
		public static final int redirect_popup_title = R.string.game_list_update_title;
		public static final int redirect_popup_positive = R.string.ok;
		public static final int redirect_popup_negative = R.string.close;
		public static final int lobby_header_format = R.string.lobby_buy_in;
		public static final int lobby_table_name_format = R.string.lobby_table_name;
		public static final int lobby_player_count_format = R.string.lobby_players;
		public static final int leave_popup_title = R.string.leave_game_question_title;
		public static final int leave_popup_message = R.string.leave_game_question;
		public static final int leave_popup_positive = R.string.leave;
		public static final int leave_popup_negative = R.string.no;
		public static final int game_over_share = R.string.game_results_fb_share_lose;
		public static final int game_over_share_winner = R.string.game_results_fb_share_win;
		public static final int ordinal_suffix_first = R.string.one_postfix;
		public static final int ordinal_suffix_second = R.string.two_postfix;
		public static final int ordinal_suffix_third = R.string.three_postfix;
		public static final int ordinal_suffix_other = R.string.other_postfix;
		public static final int noLeaderboardEntries = R.string.leaderboards_empty;
		public static final int shareScoreWithPosition = R.string.leaderboards_share_msg_with_position;
		public static final int shareScoreWithoutPosition = R.string.leaderboards_share_msg_without_position;
		public static final int moreCoinsPopupTitle = R.string.more_coins_popup_title;
		public static final int facebookConnectedTitle = R.string.facebook_connected_title;
		public static final int offlineProducts = R.string.iap;
		public static final int pleaseWait = R.string.pleaseWait;
	}

	/**
	 * Drawable ids for dialog icons and player pictures; popupIcon and popup_icon name the same
	 * coin drawable.
	 */
	public static class DialogResources {
		public static final int ICON_DEFAULT = R.drawable.logo;
		public static final int ICON_INFO = R.drawable.icon_info;
		public static final int ICON_SUCCESS = R.drawable.icon_success;
		public static final int popupIcon = R.drawable.coin;
		public static final int popup_icon = R.drawable.coin;
		public static final int default_player_image = R.drawable.guest_male;
		public static final int levelDialog = R.drawable.icon_level;
	}

	/**
	 * Lowercase like R's own nested classes. In a class implementing this interface, a bare string
	 * or style means these classes, not R.string or R.style. So string.connectionError compiles
	 * there, but string.app_name does not.
	 */
	public static class string {
		public static final int connectionError = R.string.networkProblem;
		public static final int photoUploaded = R.string.photo_uploaded;
	}

	public static class style {
		public static final int dialogTheme = R.style.NewDialog;
	}
}
