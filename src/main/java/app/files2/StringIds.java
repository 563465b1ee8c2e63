/*
 * Exposes the app's string resource ids as public int constants in one holder class, so code can
 * name user-facing texts through a single type instead of the generated R class. Each field is
 * copied once, during class initialisation, from the matching entry of
 * com.torvazo.fsexplorer.R.string, and the class has no methods and no other state. A field yields
 * only an id, so getting the text still takes an Android Resources or Context lookup, which picks
 * the translation for the current configuration. The class is abstract with no abstract members,
 * so it cannot be instantiated directly.
 */
package app.files2;

import com.torvazo.fsexplorer.R;

/**
 * To get texts for user interface elements from appropriate resources of application in defined way
 *
 */
public abstract class StringIds {
    /**
     * Every field name here equals the resource name after R.string, so renaming or deleting a
     * string in the resource files stops this class from compiling until the matching field
     * changes too. A new text needs its string resource declared first, because R only has entries
     * for resources that exist.
     */
    public final static int company_name = R.string.company_name;
    public final static int company_url = R.string.company_url;
    public final static int app_name = R.string.app_name;
    public final static int app_info = R.string.app_info;
    /**
     * version is read through R.string, so a caller gets text, not a numeric version code, and
     * nothing in this class ties it to the version values of the build.
     */
    public final static int version = R.string.version;
    public final static int thanks_for_cooperation = R.string.thanks_for_cooperation;
    /**
     * The values are resource ids assigned by the build and can differ from one build to the next,
     * so they work for lookups inside the running app but should not be stored or sent elsewhere
     * as lasting keys.
     */
    public final static int file_not_accessible = R.string.file_not_accessible;
    public final static int retry = R.string.retry;
    public final static int cancel = R.string.cancel;
    public final static int details = R.string.details;
    public final static int confirmation = R.string.confirmation;
    public final static int warning = R.string.warning;
    public final static int about_app = R.string.about_app;
    public final static int unlicensed_application = R.string.unlicensed_application;
    public final static int unable_verify_license = R.string.unable_verify_license;
    public final static int please_wait = R.string.please_wait;
    /**
     * The trailing underscore is part of the resource name as R exposes it, and a bare continue is
     * a reserved Java word that could not name a field anyway.
     */
    public final static int continue_ = R.string.continue_;
    public final static int reload = R.string.reload;
    public final static int steps = R.string.steps;
    public final static int checking_license = R.string.checking_license;
    public final static int send = R.string.send;
    public final static int unknown_file_type = R.string.unknown_file_type;
    /**
     * An id is a plain int, so the compiler does not stop a StyleIds value, or any other int, from
     * being passed where one of these string ids is expected. Such a mix-up only shows at run
     * time, for example as a Resources.NotFoundException from a string lookup.
     */
    public final static int size = R.string.size;
    public final static int last_modified = R.string.last_modified;
    public final static int type = R.string.type;
    public final static int from = R.string.from;
    public final static int to = R.string.to;
    public final static int location = R.string.location;
    public final static int content = R.string.content;
    public final static int open = R.string.open;
    public final static int rename = R.string.rename;
    public final static int remove = R.string.remove;
    public final static int update = R.string.update;
    public final static int copy_path = R.string.copy_path;
    public final static int copy_name = R.string.copy_name;
    public final static int permission_granted = R.string.permission_granted;
    public final static int name = R.string.name;
    public final static int permissions = R.string.permissions;
    public final static int quick_search_uses_media = R.string.quick_search_uses_media;
    public final static int read = R.string.read;
    public final static int write = R.string.write;
    public final static int exit = R.string.exit;
    public final static int time = R.string.time;
    public final static int file = R.string.file;
    public final static int folder = R.string.folder;
    /**
     * files, folders and links, like the singular file and folder just above, are separate
     * R.string entries rather than one quantity resource. Choosing singular or plural wording for
     * a given count is therefore left to the caller.
     */
    public final static int files = R.string.files;
    public final static int folders = R.string.folders;
    public final static int links = R.string.links;
    public final static int selection = R.string.selection;
    /**
     * item and items follow the same pattern: two plain strings, with no count handling inside the
     * resource lookup itself.
     */
    public final static int item = R.string.item;
    public final static int items = R.string.items;
    public final static int select_all = R.string.select_all;
    public final static int operation_incompatible_with_symlink = R.string.operation_incompatible_with_symlink;
    public final static int deselect_all = R.string.deselect_all;
    public final static int no_write_permission = R.string.no_write_permission;
    public final static int file_not_found = R.string.file_not_found;
    public final static int custom_size = R.string.custom_size;
    public final static int custom = R.string.custom;
    /**
     * Declaration order carries no meaning, because no code here indexes or iterates over the
     * fields. Related ids such as today and yesterday can sit anywhere, and new ids can simply be
     * added at the end.
     */
    public final static int yesterday = R.string.yesterday;
    public final static int today = R.string.today;
    public final static int operation_canceled = R.string.operation_canceled;
    public final static int operation_failed = R.string.operation_failed;
    public final static int operation_failed_try_again = R.string.operation_failed_try_again;
    public final static int enter_name = R.string.enter_name;
    public final static int enter_file_name = R.string.enter_file_name;
    public final static int enter_file_name_provide_extension = R.string.enter_file_name_provide_extension;
    public final static int enter_file_name_keep_extension = R.string.enter_file_name_keep_extension;
    public final static int invalid_file_name_avoids_these_chars = R.string.invalid_file_name_avoids_these_chars;
    public final static int add_new = R.string.add_new;
    public final static int enter_folder_name = R.string.enter_folder_name;
    public final static int copied_to_clipboard = R.string.copied_to_clipboard;
    public final static int edit_with = R.string.edit_with;
    public final static int open_as = R.string.open_as;
    public final static int edit_as = R.string.edit_as;
    public final static int open_with = R.string.open_with;
    public final static int application = R.string.application;
    public final static int remaining_time = R.string.remaining_time;
    public final static int search_in_file_hierarchy_slower = R.string.search_in_file_hierarchy_slower;
    public final static int duration = R.string.duration;
    public final static int sending = R.string.sending;
    public final static int share_app = R.string.share_app;
    public final static int share_via = R.string.share_via;
    public final static int not_selected_correct_directory = R.string.not_selected_correct_directory;
    public final static int operation_complete = R.string.operation_complete;
    public final static int internet_offline_try_again = R.string.internet_offline_try_again;
    public final static int all_rights_reserved = R.string.all_rights_reserved;
    public final static int document = R.string.document;
    public final static int image = R.string.image;
    public final static int audio = R.string.audio;
    public final static int not_have_reading_permission = R.string.not_have_reading_permission;
    public final static int not_have_writing_permission = R.string.not_have_writing_permission;
    public final static int required_space = R.string.required_space;
    public final static int internal_card = R.string.internal_card;
    public final static int unexpected_error = R.string.unexpected_error;
    public final static int unable_to_open_the_apps_manager = R.string.unable_to_open_the_apps_manager;
    public final static int unable_get_file = R.string.unable_get_file;
    public final static int resolution = R.string.resolution;
    public final static int please_grant_writing_permission_to = R.string.please_grant_writing_permission_to;
    public final static int want_to_try_again = R.string.want_to_try_again;
    public final static int learn_more = R.string.learn_more;
    public final static int keep_both = R.string.keep_both;
    public final static int unable_read_file = R.string.unable_read_file;
    public final static int unable_open_file = R.string.unable_open_file;
    public final static int unable_create_file = R.string.unable_create_file;
    public final static int unable_write_file = R.string.unable_write_file;
    public final static int preparing = R.string.preparing;
    public final static int overwrite_file = R.string.overwrite_file;
    public final static int always = R.string.always;
    public final static int element_cannot_be_processed = R.string.element_cannot_be_processed;
    public final static int you_want_to_continue = R.string.you_want_to_continue;
    public final static int you_want_to_continue_without_these_elements = R.string.you_want_to_continue_without_these_elements;
    public final static int just_once = R.string.just_once;
    public final static int overwrite = R.string.overwrite;
    public final static int skip = R.string.skip;
    public final static int transaction_to_long_separate_data_in_several_operations = R.string.transaction_to_long_separate_data_in_several_operations;
    public final static int apply_to_all = R.string.apply_to_all;
    public final static int new_version_available = R.string.new_version_available;
    public final static int new_version_message = R.string.new_version_message;
    public final static int hide = R.string.hide;
    public final static int show_less = R.string.show_less;
    public final static int show_more = R.string.show_more;
    public final static int enter_value_to_search = R.string.enter_value_to_search;
    public final static int delete_system_files = R.string.delete_system_files;
    public final static int report_error_description = R.string.report_error_description;
    public final static int select = R.string.select;
    public final static int this_week = R.string.this_week;
    public final static int this_month = R.string.this_month;
    public final static int this_year = R.string.this_year;
    /**
     * minutes and hours, like days, months, years, seconds and milliseconds further down, are
     * single strings with no quantity forms. Code that formats a duration must put the number and
     * the unit word together itself.
     */
    public final static int minutes = R.string.minutes;
    public final static int hours = R.string.hours;
    public final static int medium = R.string.medium;
    public final static int unknown = R.string.unknown;
    public final static int weak = R.string.weak;
    public final static int strong = R.string.strong;
    public final static int very_strong = R.string.very_strong;
    public final static int invalid_range = R.string.invalid_range;
    public final static int exists_file_with_same_name = R.string.exists_file_with_same_name;
    public final static int custom_time = R.string.custom_time;
    public final static int days = R.string.days;
    public final static int sure_delete_file = R.string.sure_delete_file;
    public final static int other = R.string.other;
    public final static int accept = R.string.accept;
    public final static int already_exists_file = R.string.already_exists_file;
    public final static int already_exists_folder = R.string.already_exists_folder;
    public final static int any = R.string.any;
    public final static int ask_no_more = R.string.ask_no_more;
    public final static int combine = R.string.combine;
    public final static int combine_folder = R.string.combine_folder;
    public final static int copyright_year = R.string.copyright_year;
    public final static int destination_folder_is_subfolder_of_source_folder = R.string.destination_folder_is_subfolder_of_source_folder;
    public final static int done = R.string.done;
    public final static int empty = R.string.empty;
    public final static int empty_file = R.string.empty_file;
    public final static int milliseconds = R.string.milliseconds;
    public final static int months = R.string.months;
    public final static int new_file = R.string.new_file;
    public final static int new_folder = R.string.new_folder;
    public final static int not_enough_space = R.string.not_enough_space;
    public final static int not_removed_all_files = R.string.not_removed_all_files;
    public final static int past_years = R.string.past_years;
    public final static int remove_selection = R.string.remove_selection;
    public final static int scope = R.string.scope;
    public final static int search = R.string.search;
    public final static int seconds = R.string.seconds;
    public final static int send_mail = R.string.send_mail;
    public final static int show_extension = R.string.show_extension;
    public final static int show_hidden = R.string.show_hidden;
    /**
     * This entry is looked up in com.torvazo.fsexplorer.R like every other field, so it compiles
     * only while that R class has a string of this exact name.
     */
    public final static int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;
    public final static int sure_delete_selected_files = R.string.sure_delete_selected_files;
    public final static int text = R.string.text;
    public final static int velocity = R.string.velocity;
    public final static int video = R.string.video;
    public final static int years = R.string.years;

}
