/*
 * Serializable public settings fields. m_receive_message starts at 1; m_system_sound,
 * m_background_music and m_not_disturb_all start at 0; the do-not-disturb window spans 22:00 to
 * 08:00. All other fields start null or 0.
 */
package com.evnelix.model.entity;

import java.io.Serializable;

public class UserSet implements Serializable
{
  public String anonymous;
  public String msg_style;
  public String invisible;
  public int Sound_Of_Start_Boolean;
  public String m_sound_of_start;
  public String m_sound_of_end;
  public int Not_Disturb_Start_Boolean;
  public String hidden_position;
  public String m_UserId;
  public int m_receive_message = 1;

  public int m_receive_message_nomessage;

  public int m_system_sound = 0;

  public int m_background_music = 0;

  public int m_not_disturb_all = 0;

  public String m_not_disturb_start = "22:00";

  public String m_not_disturb_end = "08:00";
  public int m_shake;
}
