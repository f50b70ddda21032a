/*
 * Runs one HTTP GET on its own thread and hands the response body, tagged with mIndicador, to the
 * MIDlet's FuncionProxy. When the tag is VALIDATE and the first reply parses to 0, a second
 * request to the activation address supplies the body passed on instead. cancel closes the live
 * connection so a blocked read fails, and the flag keeps that failure from being reported.
 */
package talrador.web;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import talrador.movilquiz;

public class Conexion extends Thread
{

    private movilquiz mMIDlet;
    private String mURL;
    private HttpConnection mHttpConnection;
    /**
     * Set by cancel on the caller's thread and read by the worker in the catch; reset after each
     * failure.
     */
    private boolean mCancel;
    private String mURLActivacion = "http://www.quizvalidator.example/mq/val/validar.php";
    private String mVariablesActivacion;
    private String mIndicador;


    public Conexion(movilquiz midlet, String url, String Indicador, String VariablesActivacion)
    {
        mMIDlet = midlet;
        mURL = url;
        mCancel = false;
        mIndicador = Indicador;
        mVariablesActivacion = VariablesActivacion;
    }

    public void run()
    {
        connect();
    }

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
        InputStream in = null;
        try
        {
            mHttpConnection = (HttpConnection) Connector.open(mURL);
            
            mHttpConnection.setRequestProperty("Connection", "close");

            in = mHttpConnection.openInputStream();

            StringBuffer buff = new StringBuffer();
            int ch;
            // Each byte becomes one char with no charset decoding, so multibyte characters arrive
            // split into several chars.
            while ((ch = in.read()) != -1)
            {
                buff.append((char) ch);
            }
      
            in.close();
            mHttpConnection.close();


    if (mIndicador.equals("VALIDATE"))
    {
    // The first reply must be a bare integer: 0 triggers activation, while 3 is forwarded as the
    // text 3.
    int nError1 = Integer.parseInt(buff.toString());

    if (nError1 == 0)
    {
    // mVariablesActivacion is appended as it stands; no separator or encoding is added here.
    mHttpConnection = (HttpConnection) Connector.open(mURLActivacion + mVariablesActivacion);
    mHttpConnection.setRequestProperty("Connection", "close");

        in = mHttpConnection.openInputStream();

        buff = new StringBuffer();

       while ((ch = in.read()) != -1)
        {
                buff.append((char) ch);
        }

            in.close();
            mHttpConnection.close();
        }
    }

            mMIDlet.FuncionProxy(buff.toString(), mIndicador);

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
    }
}
