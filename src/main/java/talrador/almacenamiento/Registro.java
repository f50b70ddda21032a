package talrador.almacenamiento;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Registro
{

private String mNombreRegistro;
private Hashtable mTablaValores = new Hashtable();

    // Abre el registro y lee los valores guardados, un registro "clave|valor" por cada valor
    public Registro(String fNombreRegistro) throws RecordStoreException
    {
        mNombreRegistro = fNombreRegistro;
        RecordStore rs = RecordStore.openRecordStore(mNombreRegistro, true);
        RecordEnumeration re = rs.enumerateRecords(null, null, false);
        while (re.hasNextElement())
        {
            String strRegistro = new String(re.nextRecord());
            int PrimerIndice = strRegistro.indexOf('|');
            mTablaValores.put(strRegistro.substring(0, PrimerIndice), strRegistro.substring(PrimerIndice + 1));
        }
        re.destroy();
        rs.closeRecordStore();
    }

    // Obtiene la cantidad de valores guardados
    public int count()
    {
        return mTablaValores.size();
    }

    // Obtiene el valor de una clave
    public String get(String fClave)
    {
        return (String)mTablaValores.get(fClave);
    }

    // Asigna el valor de una clave, se guarda con save()
    public void put(String fClave, String fValor)
    {
        mTablaValores.put(fClave, fValor);
    }

    // Reemplaza el contenido del registro por los valores actuales
    public void save() throws RecordStoreException
    {
        try
        {
            RecordStore.deleteRecordStore(mNombreRegistro);
        }
        catch (RecordStoreException rex)
        {
        }
        RecordStore rs = RecordStore.openRecordStore(mNombreRegistro, true);
        Enumeration claves = mTablaValores.keys();
        while (claves.hasMoreElements())
        {
            String mClave = (String)claves.nextElement();
            byte[] raw = (mClave + "|" + mTablaValores.get(mClave)).getBytes();
            rs.addRecord(raw, 0, raw.length);
        }
        rs.closeRecordStore();
    }

}
