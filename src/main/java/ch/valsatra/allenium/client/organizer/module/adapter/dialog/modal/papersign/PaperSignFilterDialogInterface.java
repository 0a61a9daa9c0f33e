/*
 * Supplies one row of the paper sign dialog: three text columns, a disabled flag that locks its
 * checkboxes, and the printed and decorated flags.
 */
package ch.valsatra.allenium.client.organizer.module.adapter.dialog.modal.papersign;

public interface PaperSignFilterDialogInterface
{
  public String getIdentifier();
  public String getProduct();
  public String getFormat();

  public boolean isDisabled();

  public boolean isPrinted();
  public boolean isDecorated();

  public void setPrinted(boolean aPrinted);
  public void setDecorated(boolean aDecorated);
}
