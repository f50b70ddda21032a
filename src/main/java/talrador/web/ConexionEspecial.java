/*
 * Makes sure a quiz is cached on the device, then asks the MIDlet to load it. connect scans the
 * cuestionarios store for a record whose key equals mUbicacionArchivo, and if one exists it calls
 * CargarPreguntas at once without using the network. Otherwise it downloads the quiz text from
 * mURL and its pictures from mURL plus .img. It stores the pictures as one record in imagenes and
 * adds a key|imageId|text record to cuestionarios, the layout questionlist reads back. Failures go
 * to networkException, except network errors caused by cancel.
 */
package talrador.web;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import talrador.movilquiz;

public class ConexionEspecial extends Thread
{

    private movilquiz mMIDlet;
    private String mURL;

    private String mNombreRegistroCuestionarios = "cuestionarios";
    private String mNombreRegistroImagenes = "imagenes";



    private String mUbicacionArchivo;
    private HttpConnection mHttpConnection;
    private boolean mCancel;

    
    private String mIndicador;


    /**
     * UbicacionArchivo is the key the quiz is cached and looked up under; URLArchivo is the
     * download address.
     */
    public ConexionEspecial(movilquiz midlet, String UbicacionArchivo, String URLArchivo)
    {
        mMIDlet = midlet;
        mURL = URLArchivo;
        mUbicacionArchivo = UbicacionArchivo;
        mCancel = false;
    }

    public void run()
    {
        connect();
    }

    /**
     * Reads exactly length bytes in chunks of at most 1024, so 2500 bytes arrive as 1024, 1024 and
     * 452; a stream ending early throws EOFException.
     */
    private static byte[] leerContenido(DataInputStream in, int length) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // With no Content-Length (length -1) the body is read to the end of the stream.
        int restante = length < 0 ? Integer.MAX_VALUE : length;
        while (restante > 0)
        {
            int n = in.read(buffer, 0, Math.min(buffer.length, restante));
            if (n == -1)
            {
                if (length < 0)
                {
                    break;
                }
                throw new EOFException();
            }
            out.write(buffer, 0, n);
            restante -= n;
        }
        return out.toByteArray();
    }

    /**
     * Closing the connection from another thread makes the worker's pending read fail, and mCancel
     * then suppresses the report.
     */
    public void cancel()
    {
        try
        {
            mCancel = true;
            if (mHttpConnection != null)
            {
                mHttpConnection.close();
            }
        }
        catch (IOException ioe)
        {
        }
    }

    private void connect()
    {
        DataInputStream in = null;
        Hashtable mTabla = null;
        int length = 0;
        boolean Existe = true;

        mTabla = new Hashtable();
        byte[] bDatos = null;
        // A quiz with no pictures has an empty .img reply, stored as an empty record.
        byte[] bImagen = new byte[0];
        try
        {

            RecordStore rs = null;
            RecordStore rsImagenes = null;
            RecordEnumeration re = null;


            rs = RecordStore.openRecordStore(mNombreRegistroCuestionarios, true);


            if (rs.getNumRecords()>0)
            {
                // Only the key before the first '|' matters here; values are stored as empty
                // strings just to mark presence.
                re = rs.enumerateRecords(null, null, false);
                while(re.hasNextElement() )
                {
                    byte[] raw = re.nextRecord();
                    String strRegistro = new String(raw);
                    int PrimerIndice = strRegistro.indexOf('|');
                    String mClave = strRegistro.substring(0, PrimerIndice);

                    mTabla.put(mClave, "");

                 }
            }
            else
            {
                Existe = false;
            }


            String CuestionarioTexto = (String)mTabla.get(mUbicacionArchivo);

            // Null means no cached record has this key, which, like an empty store, leads to the
            // download.
            if (CuestionarioTexto == null)
            {
                Existe = false;
            }


            if (Existe)
            {
                // Carga las preguntas desde el registro
                if (re != null) re.destroy();
                rs.closeRecordStore();
                // With the quiz already cached, the imagenes store is never opened.
                mMIDlet.CargarPreguntas();
            }
            else
            {


            
            mHttpConnection = (HttpConnection) Connector.open(mURL);

            in = mHttpConnection.openDataInputStream();

            // getLength returns -1 when the server sends no Content-Length, which leerContenido
            // treats as read to the end.
            length = (int) mHttpConnection.getLength();

            if (length != 0)
            {
                bDatos = leerContenido(in, length);
            }

            // Decoded as UTF-8 here, but re-encoded below by getBytes with the platform default,
            // the same charset questionlist uses when it rebuilds the string.
            String nValor = new String(bDatos,"UTF-8");

            in.close();
            mHttpConnection.close();

            bDatos = null;

        // Descargo la imagen del cuestionario

            mHttpConnection = (HttpConnection) Connector.open(mURL + ".img");

            in = mHttpConnection.openDataInputStream();

            length = (int) mHttpConnection.getLength();

            if (length != 0)
            {
                bImagen = leerContenido(in, length);
            }


        // Fin Descarga de la imagen

            in.close();
            mHttpConnection.close();


            int intID;
            intID = 0;

            rsImagenes = RecordStore.openRecordStore(mNombreRegistroImagenes, true);
            // The returned record id links the text record to its pictures, and questionlist opens
            // it with getRecord; an empty reply still adds a record with no bytes.
            intID = rsImagenes.addRecord(bImagen,0,bImagen.length);

            // Arma el registro con el nombre del cuestionario como clave y su contenido como el valor

            String ValorRegistro = mUbicacionArchivo + "|" +  String.valueOf(intID) + "|" + nValor;

            // Key q1 with image id 4 gives q1|4| followed by the quiz text.
            byte[] raw = ValorRegistro.getBytes();
            rs.addRecord(raw, 0, raw.length);
            
            in.close();
            mHttpConnection.close();

            if (re != null) re.destroy();
            rs.closeRecordStore();
            rsImagenes.closeRecordStore();
            // Runs after both stores are closed, so the loader reopens them with the new record in
            // place.
            mMIDlet.CargarPreguntas();


            }
        }
        catch (IOException ioe)
        {
            if (!mCancel)
            {
                try
                {
                    if (in != null)
                    {
                        in.close();
                    }
                    if (mHttpConnection != null)
                    {
                        mHttpConnection.close();
                    }
                }
                catch (IOException ioee)
                {
                }

                mMIDlet.networkException(ioe.getMessage());
            }
            mCancel = false;
        }
        catch (RecordStoreException rex)
        {
            // Record store failures are reported whether or not cancel was called, and mCancel is
            // left unchanged.
            mMIDlet.networkException(rex.getMessage());
        }

    }
}
