package ch.valsatra.allenium.client.gui.toolbox.handler;

/**
Definiert ein Combobox-mit-Daten zum befuellen.
*/
public interface ComboboxHandlerInterface extends HandlerInterface {

    /**
    Aendern der Selektion, Aktion ist notwendig.
    */
    public void setSelected(int aSelected);

    /**
    Selektion erfragen... Kann -1 sein, dann wird ein Leereintrag
    als oberstes Feld der Combobox eingetragen.
    */
    public int getSelected();

    /**
    Liefert zu jedem Eintrag einen Namen.
    */
    public String[] getNames();
    
    /**
    Fuer diesen Handler die Namen setzen. Dies ist notwendig, sonst
    macht die Combobox gar keinen Sinn.
    */
    public void setNames(String[] names);

    /**
    Liefert Type dieser Combobox.
    */
    public int getType();

    /**
    Name des Types ist lokalisiert.
    */
    public boolean isLocalized();
    
    /**
    Setzt den Type dieser Combobox.
    */
    public void setType(int type);
}
