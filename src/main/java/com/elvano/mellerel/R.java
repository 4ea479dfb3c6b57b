package com.elvano.mellerel;

public final class R
{
  public static final class string
  {
    public static final int app_name = 2131165185;
  }
  
  public static final class layout
  {
    public static final int logo = 2130968578;
  }
  
  public static final class id
  {
    public static final int imageBitmap = 2130903041;
  }
}
