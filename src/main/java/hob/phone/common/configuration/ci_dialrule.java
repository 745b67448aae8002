/*
 * Getters and setters for a find string, a replace string and a line, which can also be read as a
 * string.
 */
package hob.phone.common.configuration;

public interface ci_dialrule
{
  String m_getfind();

  String m_getreplace();

  Integer m_getline();

  String m_getlinestring();

  void m_setfind(final String strp_find);

  void m_setreplace(final String strp_replace);

  void m_setline(final Integer dsp_line);
}
