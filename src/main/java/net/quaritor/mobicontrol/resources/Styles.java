package net.quaritor.mobicontrol.resources;

/**
 * Names int identifiers as public static non-final fields of a final class with no methods. Names
 * are sorted, and most share one long prefix followed by underscore-separated parts, while values
 * run from 2131492864 to 2131492962 in an order unrelated to the names. Several names differ by
 * one word, so the full field name has to be used.
 */
public final class Styles
{
    /**
     * The shortest names, such as CustomTheme, the two Theme_ fields, general_activity,
     * tableNameCell, the bare prefix and one-part sub-prefixes like _Details and _Support, hold
     * the top stretch 2131492949 to 2131492962, along with _ContentManagement_Details at
     * 2131492958.
     */
    public static int CustomTheme = 2131492960 ;
    public static int MobiControl = 2131492949 ;
    /**
     * The _Action_Title_TextAppearance field, 2131492867, is one below
     * _Action_Subtitle_TextAppearance at 2131492868, the reverse of their declaration order.
     */
    public static int MobiControl_Action_Subtitle_TextAppearance = 2131492868 ;
    public static int MobiControl_Action_Title_TextAppearance = 2131492867 ;
    /**
     * The two _ActionBar_ fields are not adjacent: _Button is 2131492945 and _EditText 2131492943,
     * with _Menu_Title at 2131492944 between them.
     */
    public static int MobiControl_ActionBar_Button = 2131492945 ;
    public static int MobiControl_ActionBar_EditText = 2131492943 ;
    public static int MobiControl_AppCatalog_App_Icon = 2131492940 ;
    public static int MobiControl_AppCatalog_Button = 2131492941 ;
    public static int MobiControl_AppCatalog_List_Row = 2131492939 ;
    /**
     * The plain _Button (2131492870) and _CheckBox (2131492869) sit beside the low text-appearance
     * values 2131492864 to 2131492868, far from the other button fields such as _ActionBar_Button
     * at 2131492945.
     */
    public static int MobiControl_Button = 2131492870 ;
    public static int MobiControl_CheckBox = 2131492869 ;
    public static int MobiControl_Content_BottomBar_Text_TextAppearance = 2131492888 ;
    public static int MobiControl_Content_File_ProgressBar = 2131492884 ;
    public static int MobiControl_Content_FileDetails_TextAppearance = 2131492880 ;
    public static int MobiControl_Content_FileName_TextAppearance = 2131492889 ;
    public static int MobiControl_Content_SmallBar = 2131492891 ;
    public static int MobiControl_Content_SmallBar_TextAppearance = 2131492890 ;
    public static int MobiControl_Content_Versions_DateText = 2131492886 ;
    public static int MobiControl_Content_Versions_RadioButton = 2131492885 ;
    public static int MobiControl_Content_Versions_VersionText = 2131492887 ;
    /**
     * Three similar names hold three values: _ContentManagement 2131492955,
     * _ContentManagement_Details 2131492958 and _Details 2131492954, so adding or dropping a
     * middle word selects a different entry.
     */
    public static int MobiControl_ContentManagement = 2131492955 ;
    public static int MobiControl_ContentManagement_BottomBar = 2131492935 ;
    public static int MobiControl_ContentManagement_BottomBar_ProgressBar = 2131492936 ;
    public static int MobiControl_ContentManagement_BottomBar_Text = 2131492938 ;
    public static int MobiControl_ContentManagement_BottomBar_VersionButton = 2131492937 ;
    public static int MobiControl_ContentManagement_Button = 2131492930 ;
    /**
     * The three document button fields run Open 2131492931, Download 2131492932, Expired
     * 2131492933, which is not their declaration order.
     */
    public static int MobiControl_ContentManagement_Button_Download = 2131492932 ;
    public static int MobiControl_ContentManagement_Button_Expired = 2131492933 ;
    public static int MobiControl_ContentManagement_Button_Open = 2131492931 ;
    public static int MobiControl_ContentManagement_Details = 2131492958 ;
    public static int MobiControl_ContentManagement_DocumentIcon = 2131492925 ;
    public static int MobiControl_ContentManagement_DocumentName = 2131492923 ;
    public static int MobiControl_ContentManagement_DocumentName_TextAppearance = 2131492881 ;
    public static int MobiControl_ContentManagement_File_Icon = 2131492927 ;
    public static int MobiControl_ContentManagement_Folder_Icon = 2131492928 ;
    public static int MobiControl_ContentManagement_Header_TextAppearance = 2131492883 ;
    public static int MobiControl_ContentManagement_List_Button = 2131492929 ;
    public static int MobiControl_ContentManagement_List_Row = 2131492926 ;
    public static int MobiControl_ContentManagement_ListView = 2131492934 ;
    public static int MobiControl_ContentManagement_Normal_TextAppearance = 2131492882 ;
    public static int MobiControl_ContentManagement_SmallBar_TextView = 2131492924 ;
    public static int MobiControl_Details = 2131492954 ;
    public static int MobiControl_Details_Description = 2131492942 ;
    public static int MobiControl_Details_DetailImage = 2131492878 ;
    public static int MobiControl_Details_DeviceIcon = 2131492922 ;
    public static int MobiControl_Details_ItemSeparator = 2131492948 ;
    public static int MobiControl_Details_Primary = 2131492876 ;
    public static int MobiControl_Details_Primary_TextAppearance = 2131492872 ;
    public static int MobiControl_Details_Secondary = 2131492877 ;
    public static int MobiControl_Details_Secondary_TextAppearance = 2131492873 ;
    public static int MobiControl_Details_Secondary_TextAppearance_NoData = 2131492874 ;
    /**
     * _Details_Section (2131492875) and _Details_SectionSeparator (2131492947) differ by one word
     * but lie far apart in value, as do _Details_ItemSeparator at 2131492948.
     */
    public static int MobiControl_Details_Section = 2131492875 ;
    public static int MobiControl_Details_Section_TextAppearance = 2131492871 ;
    public static int MobiControl_Details_SectionSeparator = 2131492947 ;
    /**
     * _Enroll_Button at 2131492946 and _Enrollment_Button at 2131492896 are separate fields whose
     * names differ only in the middle word.
     */
    public static int MobiControl_Enroll_Button = 2131492946 ;
    public static int MobiControl_Enrollment = 2131492950 ;
    public static int MobiControl_Enrollment_Button = 2131492896 ;
    public static int MobiControl_Enrollment_Button_TextAppearance = 2131492899 ;
    public static int MobiControl_Enrollment_Editor = 2131492895 ;
    public static int MobiControl_Enrollment_Editor_TextAppearance = 2131492898 ;
    public static int MobiControl_Enrollment_Logo = 2131492892 ;
    public static int MobiControl_Enrollment_Separator = 2131492893 ;
    public static int MobiControl_Enrollment_Text = 2131492894 ;
    public static int MobiControl_Enrollment_Text_TextAppearance = 2131492897 ;
    /**
     * The event log pair is adjacent, date 2131492916 then message 2131492917.
     */
    public static int MobiControl_EventLog_Date = 2131492916 ;
    public static int MobiControl_EventLog_Message = 2131492917 ;
    public static int MobiControl_List_Button = 2131492915 ;
    public static int MobiControl_List_Icon = 2131492914 ;
    public static int MobiControl_List_Row = 2131492913 ;
    public static int MobiControl_ListFragment = 2131492952 ;
    public static int MobiControl_ListView = 2131492911 ;
    public static int MobiControl_ListView_Item = 2131492912 ;
    public static int MobiControl_Menu_TextAppearance = 2131492865 ;
    public static int MobiControl_Menu_TextAppearanceTitle = 2131492866 ;
    public static int MobiControl_Menu_TextView = 2131492910 ;
    public static int MobiControl_Menu_Title = 2131492944 ;
    /**
     * Names with _Message_Detail_ (2131492905 and 2131492906) and with _Message_Details_
     * (2131492902 and 2131492903) are distinct fields, so a one-letter slip in the name picks a
     * different value.
     */
    public static int MobiControl_Message_Detail_Text = 2131492905 ;
    public static int MobiControl_Message_Detail_Title = 2131492906 ;
    public static int MobiControl_Message_Details_Date_TextAppearance = 2131492903 ;
    public static int MobiControl_Message_Details_Text_TextAppearance = 2131492902 ;
    public static int MobiControl_Message_List_Date = 2131492904 ;
    public static int MobiControl_Message_List_Date_TextAppearance = 2131492901 ;
    public static int MobiControl_Message_List_Row = 2131492907 ;
    public static int MobiControl_Message_List_Text = 2131492918 ;
    public static int MobiControl_Message_List_Text_TextAppearance = 2131492900 ;
    public static int MobiControl_MessageCenter = 2131492956 ;
    public static int MobiControl_Splash = 2131492951 ;
    public static int MobiControl_Support = 2131492957 ;
    /**
     * _Support_CompanyName at 2131492920 and its _TextAppearance variant at 2131492879 are not
     * neighbours; the variant lies among the low text-appearance values.
     */
    public static int MobiControl_Support_CompanyImage = 2131492921 ;
    public static int MobiControl_Support_CompanyName = 2131492920 ;
    public static int MobiControl_Support_CompanyName_TextAppearance = 2131492879 ;
    public static int MobiControl_Support_Secondary = 2131492919 ;
    /**
     * The lowest value in the class, 2131492864.
     */
    public static int MobiControl_TextAppearance = 2131492864 ;
    public static int MobiControl_TextView = 2131492909 ;
    public static int Theme_MobiControl = 2131492953 ;
    /**
     * The highest value in the class, 2131492962.
     */
    public static int Theme_Transparent = 2131492962 ;
    /**
     * Shares the word Transparent with the field above it, but its value is 2131492908 against
     * 2131492962.
     */
    public static int Widget_Button_Transparent = 2131492908 ;
    public static int general_activity = 2131492959 ;
    public static int tableNameCell = 2131492961 ;

    /**
     * The constructor makes an object with no instance state; every field is read statically.
     */
    public Styles ( ) {
    }
}
