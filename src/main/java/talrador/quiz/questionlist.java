/*
 * Builds an in-memory quiz from two record stores: a text record keyed by quiz name that also
 * holds the id of an image record, and that image record, whose bytes are the pictures of all
 * questions laid end to end. CargarPreguntasRegistro must run first. It parses the quiz text line
 * by line, reads each question's picture in turn from the image stream, and fills listaPreguntas
 * with sQuestion objects holding sChoice alternatives. Listar, NumeroPreguntas and
 * PreguntasCorrectas then read that list, and PreguntasCorrectas compares each question's marked
 * index with the correct one that agregar recorded.
 */
package talrador.quiz;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import talrador.utilidades.cadena;

public class questionlist
{

/**
 * Questions in file order, where element i has Numero i+1; stays null until
 * CargarPreguntasRegistro runs, so NumeroPreguntas throws before then.
 */
private Vector listaPreguntas;

private String sNombreCuestionario;
private String sNombreCurso;

private String mNombreRegistroCuestionarios = "cuestionarios";
private String mNombreRegistroImagenes = "imagenes";


    /**
     * The first character of each alternative in the quiz text: '=' marks the correct one (value
     * 1) and '~' an incorrect one (value 0).
     */
    private char cIndicadorOpcionCorrectaPregunta = '=';
    private char cIndicadorOpcionIncorrectaPregunta = '~';

    /**
     * Shown for questions whose byte count is 0; loaded again from the application's resources on
     * each load call.
     */
    Image imagenDefecto;

    /**
     * Returns true once every question is built and both stores are closed; any failure (missing
     * key, malformed line, short image data) is printed and yields false, and questions added
     * before the failure stay in listaPreguntas.
     */
    public  boolean CargarPreguntasRegistro(String fCuestionario)
    {
        try
        {

            imagenDefecto = Image.createImage("/recursos/defecto.png");

            RecordStore rsCuestionarios = null;
            RecordStore rsImagenes = null;
            Hashtable mTablaValores = null;
            Hashtable mTablaIndiceImagenes = null;
            RecordEnumeration re = null;

            mTablaValores = new Hashtable();
            mTablaIndiceImagenes = new Hashtable();


            rsCuestionarios = RecordStore.openRecordStore(mNombreRegistroCuestionarios, true);
            rsImagenes = RecordStore.openRecordStore(mNombreRegistroImagenes, true);

            int PrimerIndice;
            int SegundoIndice;


            if (rsCuestionarios.getNumRecords()>0)
            {
                // Each text record has the form key|imageId|quizText; the quiz text may itself
                // contain '|', so only the first two bars separate fields.
                re = rsCuestionarios.enumerateRecords(null, null, false);
                while(re.hasNextElement() )
                {
                    byte[] raw = re.nextRecord();
                    String strRegistro = new String(raw);
                    raw = null;

                    PrimerIndice = strRegistro.indexOf('|');
                    SegundoIndice = strRegistro.indexOf('|', PrimerIndice + 1);

                    String mClave = strRegistro.substring(0, PrimerIndice);
                    String mImagenID = strRegistro.substring(PrimerIndice + 1, SegundoIndice);
                    String mValor = strRegistro.substring(SegundoIndice + 1);
                    mTablaValores.put(mClave, mValor);
                    mTablaIndiceImagenes.put(mClave, mImagenID);

                 }

            }

            int FinLinea;
            FinLinea = 0;

            String CuestionarioTexto;
            // Null when no record carries fCuestionario as its key; the indexOf call below then
            // throws and the method returns false.
            CuestionarioTexto = (String)mTablaValores.get(fCuestionario);



            // Reused if already filled, so a second call appends; the elementAt(iPreguntaActual)
            // lookup below finds the new question only when the list started empty.
            if ( listaPreguntas == null )
            {
                listaPreguntas = new Vector();
            }



            String sLinea = "";

            int ilNumeroPreguntas = 0;

            int iPreguntaActual = 0;
            int iPosicionActual = 0;
            int iCantidadBytes = 0;

            int ilValorAlternativa = 0;

            // The header line is curso|cuestionario|count, e.g. Fisica|Tema 1|2 sets sNombreCurso
            // to Fisica and sNombreCuestionario to Tema 1, and expects two questions. Every line,
            // the last included, must end in a newline, or indexOf returns -1 and substring
            // throws.
            FinLinea = CuestionarioTexto.indexOf('\n');
            sLinea = CuestionarioTexto.substring( iPosicionActual, FinLinea);
            iPosicionActual = FinLinea + 1;
            String[] datos = cadena.split( sLinea, "|");
            sNombreCurso = datos[0];
            sNombreCuestionario = datos[1];
            ilNumeroPreguntas = Integer.parseInt(datos[2]);

            String IndiceImagen = (String)mTablaIndiceImagenes.get(fCuestionario);

            // The image id from the record's second field selects one record holding all pictures;
            // din is consumed sequentially, so picture sizes must appear in the order the bytes
            // were written.
            byte[] bArchivoImagen = rsImagenes.getRecord(Integer.parseInt(IndiceImagen));
            // An empty record, from a quiz with no pictures, is read back as null.
            if (bArchivoImagen == null) bArchivoImagen = new byte[0];
            ByteArrayInputStream bin = new ByteArrayInputStream(bArchivoImagen);
            DataInputStream din = new DataInputStream(bin);

            // Each question takes two lines: titulo|texto|byteCount, then the alternatives line.
            while (iPreguntaActual<ilNumeroPreguntas)
            {

                FinLinea = CuestionarioTexto.indexOf('\n',iPosicionActual);
                sLinea = CuestionarioTexto.substring( iPosicionActual, FinLinea);
                iPosicionActual = FinLinea + 1;
                String[] arrPregunta = cadena.split( sLinea, "|");



                String sTituloPregunta = arrPregunta[0]; // Titulo pregunta

                String sTextoPregunta = arrPregunta[1]; // Pregunta

                byte[] bImagen;

                iCantidadBytes = Integer.parseInt(arrPregunta[2]); // Bytes de la imagen

                // A count of 0 means no picture and takes nothing from the stream; counts 1200, 0,
                // 800 read bytes 0-1199 for question 1 and 1200-1999 for question 3.
                if (iCantidadBytes>0)
                {
                    // Asking for more bytes than remain fails the whole load through the catch
                    // below.
                    if (iCantidadBytes > din.available())
                    {
                        throw new IOException();
                    }
                    bImagen = new byte[iCantidadBytes];
                    din.read(bImagen);

                    Image imagenPregunta  = Image.createImage(bImagen, 0, bImagen.length);

                    // Numero is 1-based while the Vector index is 0-based.
                    listaPreguntas.addElement(new sQuestion(iPreguntaActual+1,sTituloPregunta,sTextoPregunta,imagenPregunta));

                }
                else
                    {
                    listaPreguntas.addElement(new sQuestion(iPreguntaActual+1,sTituloPregunta,sTextoPregunta,imagenDefecto));
                    }


                // Leo el texto de las alternativas

                FinLinea = CuestionarioTexto.indexOf('\n', iPosicionActual);
                sLinea = CuestionarioTexto.substring( iPosicionActual, FinLinea);
                iPosicionActual = FinLinea + 1;
                String[] arrAlternativas = cadena.split( sLinea, "|");


                // For the line =Cuatro|~Cinco this gives choice 1 with value 1 and choice 2 with
                // value 0, and agregar records 0 as the correct index.
                for (int i = 0 ; i<arrAlternativas.length; i++)
                {
                    String sTextoAlternativa = arrAlternativas[i];
                    char sIndicadorValorAlternativa = sTextoAlternativa.charAt(0);

                    sTextoAlternativa = sTextoAlternativa.substring(1, sTextoAlternativa.length());


                    // An alternative with any other first character keeps the value set for the
                    // alternative before it.
                    if (sIndicadorValorAlternativa == cIndicadorOpcionCorrectaPregunta)
                    {
                        ilValorAlternativa = 1;
                    }
                    else
                        if (sIndicadorValorAlternativa == cIndicadorOpcionIncorrectaPregunta)
                        {
                            ilValorAlternativa = 0;
                        }

                    ((question)listaPreguntas.elementAt(iPreguntaActual)).agregar(new sChoice(i+1,sTextoAlternativa,ilValorAlternativa));

                 }

                iPreguntaActual++;


            }

            bin.reset();
            din.close();

            din = null;
            if (re != null) re.destroy();
            rsCuestionarios.closeRecordStore();
            rsImagenes.closeRecordStore();
            return true;

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    public Vector Listar()
    {
        return listaPreguntas;
    }

    public  String Nombre()
    {
        return sNombreCuestionario;
    }

    public String Curso()
    {
        return sNombreCurso;
    }

    public int NumeroPreguntas()
    {
        return listaPreguntas.size();
    }

    /**
     * Counts questions whose marked index equals the correct one, so Marcar must receive the same
     * 0-based index that agregar derives from Numero() - 1; correct indexes 0,2,1 with marks 0,1,1
     * give 2.
     */
    public int PreguntasCorrectas()
    {
        int nCorrectas = 0;
        int indiceCorrecta = 0;
        int indiceMarcada = 0;
        int x = 0;


        for( x=0; x<listaPreguntas.size(); x++)
            {
            indiceCorrecta = ((question)listaPreguntas.elementAt(x)).AlternativaCorrecta();
            indiceMarcada = ((question)listaPreguntas.elementAt(x)).AlternativaMarcada();
            if (indiceCorrecta == indiceMarcada)
                nCorrectas++;
            }

        return nCorrectas;
    }


    /**
     * Its correct-answer index is set as alternatives are added, not passed to the constructor.
     */
    private static class sQuestion implements question
        {

        private String sTituloPregunta;
        private String sTextoPregunta;
        private int iNumeroPregunta;
        private Vector ListaAlternativas;

        /**
         * Both are 0-based positions in ListaAlternativas and stay 0 until Marcar or agregar
         * changes them.
         */
        private int iAlternativaMarcada = 0;
        private int iAlternativaCorrecta = 0;


        private Image img100x100;

        public sQuestion(int fNumeroPregunta, String fTitulo, String fTexto, Image fImagen)
        {
            sTituloPregunta = fTitulo;
            sTextoPregunta = fTexto;
            iNumeroPregunta = fNumeroPregunta;
            img100x100 = fImagen;
            ListaAlternativas = new Vector();
        }


        public Image ImagenCuestionario()
        {
            return img100x100;
        }

        public String Titulo()
        {
            return sTituloPregunta;
        }

        public String Texto()
        {
            return sTextoPregunta;
        }

        public int Numero()
        {
             return iNumeroPregunta;
        }

        public int CantidadAlternativas()
        {
            return ListaAlternativas.size();
        }

        public void agregar(choice Alternativa)
        {

            // If several alternatives have value 1 the last one added wins; with none, the index
            // stays 0.
            if (Alternativa.Valor() == 1)
            {
                // Buscando la alternativa correcta, el valor 1 corresponde a la correcta
                iAlternativaCorrecta = Alternativa.Numero() - 1;
            }

            ListaAlternativas.addElement(Alternativa);
        }

        public Vector Listar()
        {
            return ListaAlternativas;
        }

        /**
         * The index is stored without any range check against CantidadAlternativas.
         */
        public void Marcar(int fAlternativa)
        {
            iAlternativaMarcada = fAlternativa;
        }

        public int AlternativaMarcada()
        {
            return iAlternativaMarcada;
        }

        public int AlternativaCorrecta()
        {
            return iAlternativaCorrecta;
        }

        }

        /**
         * Alternative holding its 1-based number, its text with the marker stripped, and the value
         * the loader gave it (1 for correct).
         */
        private static class sChoice implements choice
        {

        private int iNumeroAlternativa;
        private String sTextoAlternativa;
        private int iValorAlternativa;


        public sChoice(int fNumero, String fTexto, int fValor)
        {
        iNumeroAlternativa = fNumero;
        iValorAlternativa = fValor;
        sTextoAlternativa = fTexto;

        }


        public int Numero()
        {
            return iNumeroAlternativa;
        }

        public int Valor()
        {
            return iValorAlternativa;
        }

        public String Texto()
        {
            return sTextoAlternativa;
        }

        }



}
