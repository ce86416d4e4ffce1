package com.tallerel.packhub;

public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static int slide_in_right = 0x7f010019;

    public static int slide_out_left = 0x7f01001a;
  }

  public static final class color {
    private color() {}

    public static int accent = 0x7f050019;

    public static int accent_ink = 0x7f05001a;

    public static int accent_pressed = 0x7f05001d;

    public static int accent_soft = 0x7f05001e;

    public static int bg = 0x7f050025;

    public static int black = 0x7f050026;

    public static int box = 0x7f050027;

    public static int box_button_text = 0x7f050028;

    public static int box_selected = 0x7f050029;

    public static int box_selected_text = 0x7f05002a;

    public static int box_text = 0x7f05002b;

    public static int btn_camera_text = 0x7f050032;

    public static int btn_cancel_text = 0x7f050033;

    public static int btn_on_dark_text = 0x7f050034;

    public static int btn_pause_text = 0x7f050035;

    public static int btn_primary_text = 0x7f050036;

    public static int btn_secondary_text = 0x7f050037;

    public static int camera_bar = 0x7f05003c;

    public static int camera_button = 0x7f05003d;

    public static int camera_button_pressed = 0x7f05003e;

    public static int camera_button_text = 0x7f05003f;

    public static int camera_outline = 0x7f050040;

    public static int camera_outline_disabled = 0x7f050041;

    public static int camera_text = 0x7f050042;

    public static int camera_text_disabled = 0x7f050043;

    public static int control_border = 0x7f050044;

    public static int err = 0x7f050049;

    public static int err_badge = 0x7f05004a;

    public static int err_border = 0x7f05004b;

    public static int err_icon = 0x7f05004c;

    public static int err_ink = 0x7f05004d;

    public static int err_soft = 0x7f05004e;

    public static int image_scrim = 0x7f050055;

    public static int kraft = 0x7f050056;

    public static int kraft_shadow = 0x7f050057;

    public static int kraft_side = 0x7f050058;

    public static int line = 0x7f050059;

    public static int on_accent = 0x7f050068;

    public static int on_kraft = 0x7f050069;

    public static int pressed = 0x7f05006a;

    public static int scrim = 0x7f050075;

    public static int sub = 0x7f05007a;

    public static int surface = 0x7f05007b;

    public static int tag_on_err = 0x7f050082;

    public static int text = 0x7f050083;

    public static int text_muted = 0x7f050084;

    public static int warn = 0x7f050087;

    public static int warn_border = 0x7f050088;

    public static int warn_ink = 0x7f050089;

    public static int warn_soft = 0x7f05008a;

    public static int white = 0x7f05008b;
  }

  public static final class dimen {
    private dimen() {}

    public static int touch_target = 0x7f06007e;
  }

  public static final class drawable {
    private drawable() {}

    public static int badge_circle = 0x7f07004f;

    public static int bg_location_tag = 0x7f070050;

    public static int bg_tag = 0x7f070051;

    public static int bg_tag_on_err = 0x7f070052;

    public static int bg_warning_box = 0x7f070053;

    public static int box_size_button = 0x7f070054;

    public static int btn_camera = 0x7f070055;

    public static int btn_on_dark = 0x7f07005a;

    public static int btn_primary = 0x7f07005b;

    public static int btn_row_cancel = 0x7f070060;

    public static int btn_row_resume = 0x7f070061;

    public static int btn_secondary = 0x7f070062;

    public static int dialog_background = 0x7f070063;

    public static int error_image = 0x7f070064;

    public static int ic_box_open = 0x7f070065;

    public static int ic_camera_scan = 0x7f07006c;

    public static int ic_cancel_packing = 0x7f07006d;

    public static int ic_info = 0x7f07006e;

    public static int ic_note = 0x7f07006f;

    public static int ic_packing_paused = 0x7f070070;

    public static int ic_packing_photo = 0x7f070071;

    public static int ic_resume_packing = 0x7f070072;

    public static int photo_saved_badge = 0x7f070080;

    public static int placeholder_image = 0x7f070081;

    public static int scan_frame_overlay = 0x7f070082;
  }

  public static final class font {
    private font() {}

    public static int geist_mono_medium = 0x7f080000;

    public static int geist_regular = 0x7f080001;

    public static int geist_semibold = 0x7f080002;
  }

  public static final class id {
    private id() {}

    public static int accountText = 0x7f09002c;

    public static int addNoteCheckbox = 0x7f090044;

    public static int addNoteLayout = 0x7f090045;

    public static int backButton = 0x7f090054;

    public static int boxLarge = 0x7f090060;

    public static int boxMedium = 0x7f090061;

    public static int boxSizeGroup = 0x7f090062;

    public static int boxSmall = 0x7f090063;

    public static int btnCancel = 0x7f090064;

    public static int btnConfirm = 0x7f090065;

    public static int btnMinus = 0x7f090066;

    public static int btnNo = 0x7f090067;

    public static int btnPause = 0x7f090068;

    public static int btnPlus = 0x7f090069;

    public static int btnYes = 0x7f09006a;

    public static int cameraScanButton = 0x7f09006e;

    public static int cancelButton = 0x7f09006f;

    public static int cancelPackingButton = 0x7f090070;

    public static int closeScanButton = 0x7f09007b;

    public static int collectingListView = 0x7f09007e;

    public static int collectorTitle = 0x7f09007f;

    public static int containerParcels = 0x7f090082;

    public static int customerText = 0x7f09008a;

    public static int deleteLastPhotoButton = 0x7f09008f;

    public static int descriptionLayout = 0x7f090092;

    public static int deviceId = 0x7f090093;

    public static int deviceIdLabel = 0x7f090094;

    public static int donePhotosButton = 0x7f09009c;

    public static int downloadProgressBar = 0x7f09009d;

    public static int downloadProgressText = 0x7f09009e;

    public static int etParcelCount = 0x7f0900ae;

    public static int etQuantity = 0x7f0900af;

    public static int etWeight = 0x7f0900b0;

    public static int fullImageView = 0x7f0900bd;

    public static int ipScanButton = 0x7f0900d4;

    public static int languageEnglish = 0x7f0900da;

    public static int languageGerman = 0x7f0900db;

    public static int languagePolish = 0x7f0900dc;

    public static int languageRadioGroup = 0x7f0900dd;

    public static int languageTitle = 0x7f0900de;

    public static int languageUkrainian = 0x7f0900df;

    public static int listTitle = 0x7f0900e7;

    public static int loadingOverlay = 0x7f0900e9;

    public static int locationText = 0x7f0900ea;

    public static int noResultText = 0x7f0900f4;

    public static int noteButton = 0x7f0900f9;

    public static int noteText = 0x7f0900fa;

    public static int openMultiPackageButton = 0x7f090101;

    public static int orderInfoText = 0x7f090102;

    public static int orderItemsListView = 0x7f090103;

    public static int orderListView = 0x7f090104;

    public static int packedInfoText = 0x7f090107;

    public static int packingBadge = 0x7f090108;

    public static int packingCounterButton = 0x7f090109;

    public static int packingPhotoBox = 0x7f09010a;

    public static int packingPhotoButton = 0x7f09010b;

    public static int packingPhotoCountText = 0x7f09010c;

    public static int pauseButton = 0x7f090112;

    public static int pauseCommentInput = 0x7f090113;

    public static int pauseMessage = 0x7f090114;

    public static int pauseReasonGroup = 0x7f090115;

    public static int pausedBadge = 0x7f090116;

    public static int pausedCounterButton = 0x7f090117;

    public static int pausedCounterContainer = 0x7f090118;

    public static int paymentStatusText = 0x7f090119;

    public static int paymentTypeText = 0x7f09011a;

    public static int photoCountText = 0x7f09011d;

    public static int photoHintText = 0x7f09011e;

    public static int photoProgress = 0x7f09011f;

    public static int portEditLabel = 0x7f090121;

    public static int portEditText = 0x7f090122;

    public static int previewView = 0x7f090125;

    public static int productImageView = 0x7f090126;

    public static int questionText = 0x7f090129;

    public static int rbA = 0x7f09012c;

    public static int rbB = 0x7f09012d;

    public static int rbC = 0x7f09012e;

    public static int refreshButton = 0x7f090130;

    public static int registerButton = 0x7f090131;

    public static int resumePackingButton = 0x7f090133;

    public static int rgBoxes = 0x7f090135;

    public static int saveButton = 0x7f090139;

    public static int settingsButton = 0x7f09014a;

    public static int tallerelPackHubTitle = 0x7f09014d;

    public static int status = 0x7f090166;

    public static int statusLabel = 0x7f090167;

    public static int swipeRefresh = 0x7f09016c;

    public static int takePhotoButton = 0x7f09017d;

    public static int text1 = 0x7f09017f;

    public static int text2 = 0x7f090180;

    public static int text2Left = 0x7f090181;

    public static int text2Right = 0x7f090182;

    public static int themeDark = 0x7f090185;

    public static int themeLight = 0x7f090186;

    public static int themeRadioGroup = 0x7f090187;

    public static int themeSystem = 0x7f090188;

    public static int themeTitle = 0x7f090189;

    public static int thumbnailImage = 0x7f09018a;

    public static int thumbnailsContainer = 0x7f09018b;

    public static int toggleTorchButton = 0x7f090191;

    public static int urlEditLabel = 0x7f09019a;

    public static int urlEditText = 0x7f09019b;

    public static int versionIcon = 0x7f09019d;

    public static int versionLabel = 0x7f09019e;

    public static int versionText = 0x7f09019f;

    public static int versionValue = 0x7f0901a0;

    public static int warningBox = 0x7f0901aa;

    public static int warningMessage = 0x7f0901ab;

    public static int weightInfo = 0x7f0901ac;
  }

  public static final class layout {
    private layout() {}

    public static int activity_camera_scan = 0x7f0c001c;

    public static int activity_collecting_list = 0x7f0c001d;

    public static int activity_order_detail = 0x7f0c001e;

    public static int activity_order_list = 0x7f0c001f;

    public static int activity_photo_capture = 0x7f0c0020;

    public static int dialog_download_progress = 0x7f0c0022;

    public static int dialog_multi_package = 0x7f0c0023;

    public static int dialog_new_version = 0x7f0c0024;

    public static int dialog_note = 0x7f0c0025;

    public static int dialog_pack_quantity = 0x7f0c0026;

    public static int dialog_pause_packing = 0x7f0c0027;

    public static int dialog_question = 0x7f0c0028;

    public static int image_popup = 0x7f0c0029;

    public static int item_packing_photo_thumbnail = 0x7f0c002c;

    public static int item_parcel = 0x7f0c002d;

    public static int order_item_row = 0x7f0c0034;

    public static int order_row = 0x7f0c0035;

    public static int settings = 0x7f0c0039;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0d0000;

    public static int ic_launcher_background = 0x7f0d0001;

    public static int ic_launcher_foreground = 0x7f0d0002;

    public static int ic_launcher_monochrome = 0x7f0d0003;

    public static int ic_launcher_round = 0x7f0d0004;
  }

  public static final class raw {
    private raw() {}

    public static int error = 0x7f0e0000;

    public static int generate_beeps = 0x7f0e0001;

    public static int generate_wav = 0x7f0e0002;

    public static int item_done = 0x7f0e0003;

    public static int order_done = 0x7f0e0004;

    public static int success = 0x7f0e0005;
  }

  public static final class string {
    private string() {}

    public static int action_cancel = 0x7f0f001b;

    public static int action_cancel_packing = 0x7f0f001c;

    public static int action_close = 0x7f0f001d;

    public static int action_confirm = 0x7f0f001e;

    public static int action_delete_last_photo = 0x7f0f001f;

    public static int action_done = 0x7f0f0020;

    public static int action_download = 0x7f0f0021;

    public static int action_no = 0x7f0f0022;

    public static int action_ok = 0x7f0f0023;

    public static int action_open_in_browser = 0x7f0f0024;

    public static int action_pause_packing = 0x7f0f0025;

    public static int action_refresh = 0x7f0f0026;

    public static int action_register = 0x7f0f0027;

    public static int action_register_again = 0x7f0f0028;

    public static int action_save = 0x7f0f0029;

    public static int action_scan_network = 0x7f0f002a;

    public static int action_take_photo = 0x7f0f002b;

    public static int action_toggle_flashlight = 0x7f0f002c;

    public static int action_yes = 0x7f0f002d;

    public static int all_products_packed = 0x7f0f002e;

    public static int app_name = 0x7f0f0030;

    public static int ask_create_sales_document = 0x7f0f0031;

    public static int ask_create_shipment = 0x7f0f0032;

    public static int camera_permission_denied = 0x7f0f003a;

    public static int camera_permission_permanently_denied = 0x7f0f003b;

    public static int choose_box_size = 0x7f0f003c;

    public static int collecting_orders_title = 0x7f0f003d;

    public static int configure_multi_package = 0x7f0f003e;

    public static int confirm_cancel_packing = 0x7f0f003f;

    public static int confirm_resume_packing = 0x7f0f0040;

    public static int content_desc_camera_scan = 0x7f0f0041;

    public static int content_desc_cancel_packing = 0x7f0f0042;

    public static int content_desc_note = 0x7f0f0043;

    public static int content_desc_packing = 0x7f0f0044;

    public static int content_desc_packing_photo = 0x7f0f0045;

    public static int content_desc_photo_saved = 0x7f0f0046;

    public static int content_desc_resume_packing = 0x7f0f0047;

    public static int content_desc_settings = 0x7f0f0048;

    public static int creating_shipment = 0x7f0f0049;

    public static int device_registered = 0x7f0f004a;

    public static int empty_orders_list = 0x7f0f004b;

    public static int error_backend_connection = 0x7f0f004c;

    public static int error_collectors_limit_exceeded_short = 0x7f0f004d;

    public static int error_creating_sales_document = 0x7f0f004e;

    public static int error_creating_shipment = 0x7f0f004f;

    public static int error_generic = 0x7f0f0050;

    public static int error_invalid_address = 0x7f0f0051;

    public static int error_invalid_port = 0x7f0f0052;

    public static int error_max_collectors_exceeded = 0x7f0f0053;

    public static int error_max_parcels = 0x7f0f0054;

    public static int error_network = 0x7f0f0055;

    public static int error_no_app_for_link = 0x7f0f0056;

    public static int error_no_license = 0x7f0f0057;

    public static int error_not_registered = 0x7f0f0058;

    public static int error_order_not_collecting = 0x7f0f0059;

    public static int error_paused_status_not_configured = 0x7f0f005a;

    public static int error_registration = 0x7f0f005b;

    public static int error_station_not_found = 0x7f0f005c;

    public static int error_station_too_old = 0x7f0f005d;

    public static int error_unexpected = 0x7f0f005e;

    public static int error_weight_range = 0x7f0f005f;

    public static int hint_address = 0x7f0f0060;

    public static int hint_port = 0x7f0f0061;

    public static int item_packed_count = 0x7f0f0062;

    public static int item_packed_full_mark = 0x7f0f0063;

    public static int label_add_note_to_label = 0x7f0f0064;

    public static int label_address = 0x7f0f0065;

    public static int label_app_version = 0x7f0f0066;

    public static int label_device_id = 0x7f0f0067;

    public static int label_how_many_packed = 0x7f0f0068;

    public static int label_language = 0x7f0f0069;

    public static int label_multi_package = 0x7f0f006a;

    public static int label_or_enter_manually = 0x7f0f006b;

    public static int label_packed_items = 0x7f0f006c;

    public static int label_packhub_mobile_this_device = 0x7f0f006d;

    public static int label_packhub_station = 0x7f0f006e;

    public static int label_port = 0x7f0f006f;

    public static int label_status = 0x7f0f0070;

    public static int label_theme = 0x7f0f0071;

    public static int language_english = 0x7f0f0072;

    public static int language_german = 0x7f0f0073;

    public static int language_polish = 0x7f0f0074;

    public static int language_ukrainian = 0x7f0f0075;

    public static int nav_back = 0x7f0f0076;

    public static int no_product_selected = 0x7f0f0077;

    public static int order_already_packed = 0x7f0f0078;

    public static int order_info = 0x7f0f0079;

    public static int order_info_with_account = 0x7f0f007a;

    public static int order_info_with_external_id = 0x7f0f007b;

    public static int order_summary = 0x7f0f007c;

    public static int packed_items_count = 0x7f0f007d;

    public static int packing_cancelled = 0x7f0f007e;

    public static int packing_paused = 0x7f0f007f;

    public static int packing_progress_changed = 0x7f0f0080;

    public static int packing_progress_removed = 0x7f0f0081;

    public static int packing_progress_restored = 0x7f0f0082;

    public static int packing_resumed = 0x7f0f0083;

    public static int packing_started = 0x7f0f0084;

    public static int parcel_weight_info = 0x7f0f0085;

    public static int pause_comment_hint = 0x7f0f0086;

    public static int pause_dialog_message = 0x7f0f0087;

    public static int pause_dialog_message_paused_list = 0x7f0f0088;

    public static int pause_dialog_title = 0x7f0f0089;

    public static int pause_reason_damaged_product = 0x7f0f008a;

    public static int pause_reason_other = 0x7f0f008b;

    public static int pause_reason_out_of_stock = 0x7f0f008c;

    public static int paused_orders_title = 0x7f0f008d;

    public static int payment_type_suffix = 0x7f0f008e;

    public static int photo_camera_permission_denied = 0x7f0f008f;

    public static int photo_capture_hint = 0x7f0f0090;

    public static int photo_count = 0x7f0f0091;

    public static int photo_error_capture = 0x7f0f0092;

    public static int photo_error_delete = 0x7f0f0093;

    public static int photo_error_disk_full = 0x7f0f0094;

    public static int photo_error_limit = 0x7f0f0095;

    public static int photo_error_not_collecting = 0x7f0f0096;

    public static int photo_error_upload = 0x7f0f0097;

    public static int photo_required = 0x7f0f0098;

    public static int photo_required_after_resume = 0x7f0f0099;

    public static int photo_saved_mark = 0x7f0f009a;

    public static int photo_upload_in_progress = 0x7f0f009b;

    public static int product_already_packed = 0x7f0f009c;

    public static int product_not_on_list = 0x7f0f009d;

    public static int product_sku = 0x7f0f009e;

    public static int product_sku_no_ean = 0x7f0f009f;

    public static int prompt_configure_connection = 0x7f0f00a0;

    public static int registration_must_be_confirmed = 0x7f0f00a1;

    public static int sales_document_created = 0x7f0f00a2;

    public static int scan_camera_hint = 0x7f0f00a3;

    public static int scanning_network_for_ip = 0x7f0f00a4;

    public static int status_limit_exceeded = 0x7f0f00a7;

    public static int status_no_license = 0x7f0f00a8;

    public static int status_registered = 0x7f0f00a9;

    public static int status_registration_waiting = 0x7f0f00aa;

    public static int status_unknown = 0x7f0f00ab;

    public static int status_unregistered = 0x7f0f00ac;

    public static int status_waiting = 0x7f0f00ad;

    public static int theme_dark = 0x7f0f00ae;

    public static int theme_light = 0x7f0f00af;

    public static int theme_system = 0x7f0f00b0;

    public static int update_available_message = 0x7f0f00b1;

    public static int update_available_station_warning = 0x7f0f00b2;

    public static int update_available_title = 0x7f0f00b3;

    public static int update_download_progress = 0x7f0f00b4;

    public static int update_downloading_title = 0x7f0f00b5;

    public static int update_error_download_title = 0x7f0f00b6;

    public static int update_error_invalid_file = 0x7f0f00b7;

    public static int update_permission_message = 0x7f0f00b8;

    public static int update_permission_title = 0x7f0f00b9;

    public static int value_none = 0x7f0f00ba;

    public static int value_unknown_device_id = 0x7f0f00bb;
  }

  public static final class style {
    private style() {}

    public static int Platform_PackHub = 0x7f1000a3;

    public static int Platform_PackHub_Dialog = 0x7f1000a4;

    public static int ThemeOverlay_PackHub_Dialog = 0x7f100116;

    public static int Theme_TallerelPackHubMobile = 0x7f10010c;

    public static int Widget_PackHub_Button = 0x7f100162;

    public static int Widget_PackHub_Button_Camera = 0x7f100163;

    public static int Widget_PackHub_Button_Cancel = 0x7f100164;

    public static int Widget_PackHub_Button_OnDark = 0x7f100165;

    public static int Widget_PackHub_Button_Pause = 0x7f100166;

    public static int Widget_PackHub_Button_Primary = 0x7f100167;

    public static int Widget_PackHub_ListView = 0x7f100168;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f120000;

    public static int data_extraction_rules = 0x7f120001;

    public static int file_paths = 0x7f120002;
  }
}
