package kbzy.fancy.com;

public final class R
{
  public static final class dimen
  {
    public static final int activity_horizontal_margin = 2130771968;
    public static final int activity_vertical_margin = 2130771969;
  }
  
  public static final class drawable
  {
    public static final int bkcolor = 2130837504;
    public static final int checkpermission = 2130837505;
    public static final int ic_stat_name = 2130837506;
    public static final int notify = 2130837507;
  }
  
  public static final class id
  {
    public static final int action_settings = 2130903040;
    public static final int imageBitmap = 2130903041;
    public static final int linearLayout1 = 2130903042;
  }
  
  public static final class layout
  {
    public static final int activity_derect_share = 2130968576;
    public static final int activity_main = 2130968577;
    public static final int logo = 2130968578;
    public static final int oglactivity = 2130968579;
    public static final int second = 2130968580;
  }
  
  public static final class menu
  {
    public static final int main = 2131034112;
  }
  
  public static final class mipmap
  {
    public static final int ic_launcher = 2131099648;
  }
  
  public static final class string
  {
    public static final int action_settings = 2131165184;
    public static final int app_name = 2131165185;
    public static final int cancel = 2131165186;
    public static final int confirm = 2131165187;
    public static final int exit_game = 2131165188;
    public static final int facebook_app_id = 2131165189;
    public static final int facebook_app_name = 2131165190;
    public static final int gosettings = 2131165191;
    public static final int hello_world = 2131165192;
    public static final int permission_tip_content = 2131165193;
    public static final int set_permission = 2131165194;
    public static final int suretoexit = 2131165195;
    public static final int tip = 2131165196;
    public static final int title_activity_login = 2131165197;
  }
  
  public static final class style
  {
    public static final int AppBaseTheme = 2131230720;
    public static final int AppTheme = 2131230721;
  }
}
