package net.quaritor.pocket;

/**
 * Pocket Comm commands.
 */
public final class PocketCommands {

	/**
	 * Holds constants only and cannot be instantiated.
	 */
	private PocketCommands() {
	}

	/**
	 * CMD_GET_APPS - Reads all installed applications.
	 */
	public static final short COMMAND_40 = 40;

	/**
	 * CMD_GET_ALL_PROCESSES - Reads all running processes.
	 */
	public static final short COMMAND_41 = 41;

	/**
	 * CMD_GET_PROCESSES_INFO - Reads detailed information about running processes.
	 */
	public static final short COMMAND_42 = 42;

	/**
	 * CMD_PROCESS_KILL - Kills running process.
	 */
	public static final short COMMAND_43 = 43;

	/**
	 * CMD_SHUTDOWN - Shuts down the device.
	 */
	public static final short COMMAND_44 = 44;

	/**
	 * CMD_KILL_APPLICATION - Kills running application.
	 */
	public static final short COMMAND_45 = 45;

	/**
	 * CMD_BATTERY_INFO - Logs device battery information.
	 */
	public static final short COMMAND_46 = 46;

	/**
	 * CMD_STORAGE_INFO - Generates device storage space usage records
	 */
	public static final short COMMAND_47 = 47;

	/**
	 * CMD_ACTIVE_ROUTE - Logs known network routes and their details.
	 */
	public static final short COMMAND_48 = 48;

	/**
	 * CMD_NETWORK_INFO - Responds with device network configuration.
	 */
	public static final short COMMAND_60 = 60;

	/**
	 * CMD_WIFI_LIST - Responds with a list of available Wi-Fi signals.
	 */
	public static final short COMMAND_61 = 61;

	/**
	 * CMD_WIFI_SELECT - Select Wi-Fi signal.
	 */
	public static final short COMMAND_62 = 62;

	/**
	 * CMD_SEND_RAW_PACKET - Performs native commands.
	 */
	public static final short COMMAND_65 = 65;

	/**
	 * CMD_RUN_APPLICATION - Runs a local application.
	 */
	public static final short COMMAND_66 = 66;

	/**
	 * CMD_OPEN_URL - Opens URL in a WAP browser.
	 */
	public static final short COMMAND_67 = 67;

	/**
	 * CMD_UNINSTALL - Uninstalls/removes local application from the device.
	 */
	public static final short COMMAND_70 = 70;

	/**
	 * CMD_INSTALL_CAB - Installs application from a CAB file accessible from the device file system.
	 */
	public static final short COMMAND_71 = 71;

	/**
	 * CMD_INSTALL_CAB_URL - Downloads URL accessible via HTTP and installs
	 */
	public static final short COMMAND_72 = 72;

	/**
	 * CMD_INSTALL_FILE - Runs an executable from a file system
	 */
	public static final short COMMAND_73 = 73;

	/**
	 * CMD_INSTALL_FILE_URL - Downloads URL accessible via HTTP and runs a local executable file
	 */
	public static final short COMMAND_74 = 74;

	/**
	 * CMD_INSTALL_CONFIG_FILE - Loads configuration file, transfers all configuration settings to MobiControl agent.
	 */
	public static final short COMMAND_75 = 75;

	/**
	 * CMD_INSTALL_CONFIG_FILE_URL - Downloads URL accessible via HTTP; load configuration file, transfers all configuration settings to
	 * MobiControl agent.
	 */
	public static final short COMMAND_76 = 76;

	/**
	 * CMD_INSTALL_CAB2 - Installs application from a CAB file accessible from the device file system.
	 */
	public static final short COMMAND_77 = 77;

	/**
	 * CMD_GET_FILE_LIST - Reads list of files from file system.
	 */
	public static final short COMMAND_80 = 80;

	/**
	 * CMD_GET_FILE - Transfers file from the device to the Pocket Comm client application.
	 */
	public static final short COMMAND_81 = 81;

	/**
	 * CMD_DELETE_FILE - Deletes file.
	 */
	public static final short COMMAND_82 = 82;

	/**
	 * CMD_GET_DIRECTORY - Logs the content of a directory recursively including subdirectories.
	 */
	public static final short COMMAND_83 = 83;

	/**
	 * CMD_SET_FILE - Uploads the file to the device.
	 */
	public static final short COMMAND_84 = 84;

	/**
	 * CMD_MK_DIR - Creates folder.
	 */
	public static final short COMMAND_85 = 85;

	/**
	 * CMD_GET_FILE2
	 */
	public static final short COMMAND_86 = 86;

	/**
	 * CMD_RESOLVE_ADDRESS
	 */
	public static final short COMMAND_90 = 90;

	/**
	 * CMD_GET_DEVICE_INFO - Retrieve device information.
	 */
	public static final short COMMAND_91 = 91;

	/**
	 * CMD_GET_SMS_ALL - Enumerates all text messages stored in the device message store.
	 */
	public static final short COMMAND_92 = 92;

	/**
	 * CMD_SEND_SMS - Sends simple text message from the device
	 */
	public static final short COMMAND_93 = 93;

	/**
	 * CMD_GET_SMS_NEW - Retrieves outstanding (unread) SMS entries.
	 */
	public static final short COMMAND_94 = 94;

	/**
	 * CMD_GET_SMS - Reads the SMS and its details from the message store.
	 */
	public static final short COMMAND_95 = 95;

	/**
	 * CMD_GET_SMS_CONTENT - Displays message content.
	 */
	public static final short COMMAND_96 = 96;

	/**
	 * CMD_DELETE_SMS - Deletes message by its index
	 */
	public static final short COMMAND_97 = 97;

	/**
	 * CMD_RESPOND_SMS - Sends binary information to the remote party.
	 */
	public static final short COMMAND_98 = 98;

	/**
	 * CMD_GET_MMS_LIST - Enumerates all MMS messages.
	 */
	public static final short COMMAND_99 = 99;

	/**
	 * CMD_GET_MMS - Logs message and its binary and meta data.
	 */
	public static final short COMMAND_100 = 100;

	/**
	 * CMD_CREATE_MMS - Sends MMS message.
	 */
	public static final short COMMAND_101 = 101;

	/**
	 * CMD_SET_MMS_UNREAD - Sets message flags.
	 */
	public static final short COMMAND_102 = 102;

	/**
	 * CMD_MMS_FORWARD - Forwards MMS message.
	 */
	public static final short COMMAND_103 = 103;

	/**
	 * CMD_MMS_REPLY - Replies to MMS message.
	 */
	public static final short COMMAND_104 = 104;

	/**
	 * CMD_EXCHANGE_LIST - Enumerates all e-mail folders with its accounts.
	 */
	public static final short COMMAND_105 = 105;

	/**
	 * CMD_GET_EMAIL_FILE - Retrieves e-mail attachment.
	 */
	public static final short COMMAND_106 = 106;

	/**
	 * CMD_GET_EMAIL - Logs e-mail and all its attachments, headers and structure.
	 */
	public static final short COMMAND_107 = 107;

	/**
	 * CMD_EXCHANGE_SEND_MESSAGE - Sends plain text e-mail message.
	 */
	public static final short COMMAND_108 = 108;

	/**
	 * CMD_EXCHANGE_SEND_FILE - Emails a file from the device through the Microsoft Exchange Server.
	 */
	public static final short COMMAND_109 = 109;

	/**
	 * CMD_SET_EMAIL_UNREAD - Sets e-mail flags, i.e. deem message as read or unread.
	 */
	public static final short COMMAND_110 = 110;

	/**
	 * CMD_MAKE_CALL - Initiates outgoing phone call.
	 */
	public static final short COMMAND_111 = 111;

	/**
	 * CMD_VERSION - Returns Pocket Comm version.
	 */
	public static final short COMMAND_120 = 120;

	/**
	 * CMD_CHECK - Hello message from host.
	 */
	public static final short COMMAND_121 = 121;

	/**
	 * CMD_CHECK2 - Asks for the device hostname and availability of the remote access.
	 */
	public static final short COMMAND_122 = 122;

	/**
	 * CMD_RESET - Disconnects from host and sends device identity response.
	 */
	public static final short COMMAND_125 = 125;

	/**
	 * CMD_GET_LOG - Reads events log from the device and extracts it to the remote host.
	 */
	public static final short COMMAND_126 = 126;

	/**
	 * CMD_SET_LOG - Enables or disables Pocket Comm event tracing.
	 */
	public static final short COMMAND_127 = 127;

	/**
	 * CMD_ENUMERATE_BT_DEVICES - Enumerates Bluetooth devices discovered by the remote device.
	 */
	public static final short COMMAND_128 = 128;

	/**
	 * CMD_RESOLVE_BT_ADDRESS - Finds a Bluetooth device with specified OUID.
	 */
	public static final short COMMAND_129 = 129;

	/**
	 * CMD_RESOLVE_BT_NAME - Finds the Bluetooth device with specified name.
	 */
	public static final short COMMAND_130 = 130;

	/**
	 * CMD_PAIR_BT_DEVICE - Initiates pairing with the Bluetooth device.
	 */
	public static final short COMMAND_131 = 131;

	/**
	 * CMD_GET_PHONE_STATUS - Responds with phone connection status.
	 */
	public static final short COMMAND_140 = 140;

	/**
	 * CMD_GET_PHONE_IMEI - Logs device IMEI.
	 */
	public static final short COMMAND_141 = 141;

	/**
	 * CMD_GET_PHONE_NUMBER - Responds with phone number.
	 */
	public static final short COMMAND_142 = 142;

	/**
	 * CMD_SET_PHONE_RINGER - Sets ringing profile on the phone.
	 */
	public static final short COMMAND_143 = 143;

	/**
	 * CMD_SET_PHONE_DEBUG
	 */
	public static final short COMMAND_144 = 144;

	/**
	 * CMD_GET_PHONE_MGR - Returns information about known Phone Managers
	 */
	public static final short COMMAND_145 = 145;

	/**
	 * CMD_PHONE_MAKE_CALL - Initiates outgoing phone call.
	 */
	public static final short COMMAND_146 = 146;

	/**
	 * CMD_SET_PHONE_BATTERY - Sets Phone Managers settings with information about battery.
	 */
	public static final short COMMAND_147 = 147;

	/**
	 * CMD_GET_IMAGE - Makes a device screen capture and returns it to the remote host.
	 */
	public static final short COMMAND_160 = 160;

	/**
	 * CMD_GET_IMAGES_LIST - Logs all jpeg files and returns file list to the remote host.
	 */
	public static final short COMMAND_180 = 180;

	/**
	 * CMD_IMAGE_TYPE - Sets/obtains the image format of the snapshot (jpeg, png).
	 */
	public static final short COMMAND_181 = 181;

	/**
	 * CMD_IMAGE_REDUCE - Sets/obtains the scale factor of the image (image would be this factor smaller than the screen resolution).
	 */
	public static final short COMMAND_182 = 182;

	/**
	 * CMD_IMAGE_NEW - Generates device snapshot.
	 */
	public static final short COMMAND_183 = 183;

	/**
	 * CMD_NEW_PACKET - Notifies client that new connection has been created and is ready for packet reception.
	 */
	public static final short COMMAND_200 = 200;

	/**
	 * CMD_NOP - Unsupported command code.
	 */
	public static final short COMMAND_0 = 0;

	/**
	 * CMD_NOP1 - Called when an exception occurred or when there is no ability to service command locally, this would end as not
	 * responding message on the client site.
	 */
	public static final short COMMAND_1 = 1;

	/**
	 * CMD_NOP2 - End process. Connection is closed by a remote site.
	 */
	public static final short COMMAND_2 = 2;

	/**
	 * CMD_NOP3 - Restarts application.
	 */
	public static final short COMMAND_3 = 3;

	/**
	 * CMD_MARK - Enables extended flags in packet
	 */
	public static final short COMMAND_4 = 4;

	/**
	 * CMD_UNMARK - Disables extended flags in packet.
	 */
	public static final short COMMAND_5 = 5;

	/**
	 * CMD_USE_UTF8 - Enables UTF-8 encoding of text messages.
	 */
	public static final short COMMAND_6 = 6;

	/**
	 * CMD_USE_UTF16 - Enables UTF-16 (Uni-Code) encoding for transferred text messages.
	 */
	public static final short COMMAND_7 = 7;

	/**
	 * CMD_CHECK_RAW - This message gets reported to the server by a "PUSH" client on "push session" if everything is ok.
	 */
	public static final short COMMAND_8 = 8;

	/**
	 * CMD_PING - Nop message.
	 */
	public static final short COMMAND_9 = 9;

	/**
	 * CMD_PONG - Nop message.
	 */
	public static final short COMMAND_10 = 10;

	/**
	 * CMD_ATTN - WM_USER related message
	 */
	public static final short COMMAND_11 = 11;

	/**
	 * CMD_GET_ROOT - Returns the device root directory.
	 */
	public static final short COMMAND_20 = 20;

	/**
	 * CMD_GET_DESKTOP - Returns the device root directory.
	 */
	public static final short COMMAND_21 = 21;

	/**
	 * CMD_GET_MY_DOCUMENTS - Returns device's "My Documents" directory.
	 */
	public static final short COMMAND_22 = 22;

	/**
	 * CMD_GET_FAVORITES - Returns device's "Favorites" directory.
	 */
	public static final short COMMAND_23 = 23;

	/**
	 * CMD_GET_NETHOOD - Returns device's "Recent" directory.
	 */
	public static final short COMMAND_24 = 24;

	/**
	 * CMD_GET_PROGRAMS - Returns device's "Programs" directory.
	 */
	public static final short COMMAND_25 = 25;

	/**
	 * CMD_GET_PROFILES - Returns system profile directory on the device.
	 */
	public static final short COMMAND_26 = 26;

	/**
	 * CMD_GET_RECENT_DOCUMENTS - Returns device's "Recent" directory.
	 */
	public static final short COMMAND_27 = 27;

	// Com IDs
	public static final short COMMAND_255 = 255;
}
