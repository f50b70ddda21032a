/*
 * Runs a mobile quiz client as a MIDlet whose screens are lazily built Forms, all routed through a
 * single commandAction. A start menu leads either to a connection form, whose values are checked
 * by a server call before being kept, or to a list of quiz names fetched from the server or taken
 * from a cached "|"-separated string. Choosing a quiz starts a download, and CargarPreguntas then
 * loads it into miCuestionario and shows a summary. From there the user steps through the
 * questions, gets a correct/wrong count, and can review each answer with icons. The question and
 * review screens share miCuestionario, NumeroPreguntaActual and the same text and choice items,
 * and the connection settings are read from a Registro at start and written back in destroyApp.
 */
package talrador;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import talrador.almacenamiento.Registro;
import talrador.internacionalizacion.Lenguaje;
import talrador.quiz.choice;
import talrador.quiz.question;
import talrador.quiz.questionlist;
import talrador.utilidades.cadena;
import talrador.web.Conexion;
import talrador.web.ConexionEspecial;

/**
 * This object is the command listener of every form that sets one here. commandAction decides what
 * to do by comparing both the displayable and the command with ==, which works because each getter
 * caches and returns a single instance.
 */
public class movilquiz extends MIDlet implements CommandListener {
    /**
     * Set by pauseApp and read by startApp, so that a resume neither reloads preferences nor sends
     * the user back to the start menu.
     */
    private boolean midletPaused = false;
    /**
     * The loaded quiz. It is null until CargarPreguntas runs, and getFrmPregunta and
     * getFrmRevision read its name, so those forms can only be built after a quiz is loaded.
     */
    private questionlist miCuestionario; 
    private ImageItem imageItemImagenPregunta; 
    private ChoiceGroup cigAlternativas; 
    private Command cmdSiguiente;
    /**
     * Icon paths for the review screen: the blank icon goes on unchosen alternatives, and the
     * right or wrong icon goes on the chosen one depending on whether it matches the correct
     * index.
     */
    private String ImagenCorrecto="/recursos/right.png"; 
    private String ImagenIncorrecto="/recursos/wrong.png"; 
    private String ImagenBlanco="/recursos/blank.png"; 
    private Command cmdAnterior; 
    private Command cmdFinalizar; 
    private StringItem siTextoPregunta; 
    /**
     * The question currently drawn. It is fetched again from miCuestionario at
     * NumeroPreguntaActual on every redraw.
     */
    private question objPreguntaActual; 
    /**
     * Zero-based index into miCuestionario.Listar(). The navigation methods keep it between 0 and
     * NumeroPreguntas()-1.
     */
    private int NumeroPreguntaActual; 
    private Registro mPreferencias; 
    /**
     * Name of the Registro store that holds the five connection keys written by
     * GrabarPreferencias.
     */
    private String mNombreRegistroPreferencias="conexiones12"; 
    /**
     * Path segment placed between the host and "curso/" in the list and quiz download URLs.
     */
    private String mDirectorioWeb="/mq/"; 
    private String mURLServidor; 
    /**
     * Name of the quiz chosen in the list. EscogerCuestionario sets it before the download, and
     * CargarPreguntas loads by it.
     */
    private String sCuestionarioActual=""; 
    private String mAliasServidor; 
    private String mCodigoAlumno; 
    private String mCursoSN=""; 
    /**
     * Cached "|"-separated quiz names. An empty value makes ProcesarMenu fetch the list from the
     * server instead of showing the cache.
     */
    private String mListaCuestionarios=""; 
    /**
     * True once stored preferences were found or a validation reply of 0 was accepted. When false,
     * the Start menu entry leads to the connection form.
     */
    private boolean ConexionActivada=false; 
    private Conexion mConexion=null; 
    /**
     * Query parameter names for the student code and the course code in every server request built
     * here.
     */
    private String Variable1="usuario"; 
    private String Variable2="cursosn"; 
    private Command cmdSalir; 
    private Command cmdContinuar; 
    private Command cmdRegresarMenu; 
    private Command cmdGrabarConexion; 
    private Command cmdSeleccionarCuestionario; 
    private Command cmdRecargarLista; 
    private Command cmdIniciar; 
    private Command cmdRegresar; 
    private Command cmdRevisar; 
    private Form frmPresentacion;
    private ImageItem imageItem; 
    private ChoiceGroup cigMenu; 
    private Form frmGrabarConexion;
    private TextField txtAliasServidor; 
    private TextField txtIDAlumno; 
    private TextField txtURLServidor; 
    private StringItem sitEstado; 
    private TextField txtCursoSN; 
    private Form frmListaCuestionarios;
    private ChoiceGroup cigCuestionarios; 
    private Form frmCargando;
    private ImageItem imageItem1; 
    private Form frmResumen;
    private StringItem siTituloCuestionario; 
    private StringItem siNombreCurso; 
    private StringItem siNumeroPreguntas; 
    private Form frmPregunta;
    private Form frmRevision;
    private Form frmReporte;
    private StringItem siPuntuacion; 
    private StringItem siPreguntasCorrectas; 
    private StringItem siPreguntasErradas; 
    private Image image1;//Imagen Inicial
    private Image image2;//Imagen Pantalla Cargando 

    /** Initializes the MIDlet by loading the stored preferences.
     */
    private void initialize() {        
            // Only preferences are loaded here; forms are created later, on first use, by their
            // getters.
            CargarPreferencias();
    }

    /** Loads the saved connection preferences, or clears them if none are stored.
     */
    public void CargarPreferencias(){
        // Any exception from opening or reading the store is caught here, so startup still goes on
        // to show the start menu.
        try{
            // Any stored entry counts as a saved connection, and the five keys are then read back
            // under the names GrabarPreferencias writes.
            if (retonarPreferencias().count()>0){
                mURLServidor=retonarPreferencias().get("url");
                mAliasServidor=retonarPreferencias().get("alias");
                mCodigoAlumno=retonarPreferencias().get("userid");
                mListaCuestionarios=retonarPreferencias().get("listquiz");
                mCursoSN=retonarPreferencias().get("coursesn");
                ConexionActivada=true;
            }else{
                mURLServidor="";
                mAliasServidor="";
                mCodigoAlumno="";
                mListaCuestionarios="";
                mCursoSN="";
                ConexionActivada=false;
            }
        }catch(Exception ex){
            
        }        
    }

    public void startMIDlet() {
         // A fresh start always opens on the presentation form with its Start/Configure menu.
         switchDisplayable (null, getFrmPresentacion());
    }

    /** Called when the MIDlet is resumed.
     */
    public void resumeMIDlet() {
        
    }

    /** Switches the display to the given displayable.
     * The <code>display</code> instance is taken from <code>getDisplay</code> method. This method is used by all actions in the design for switching displayble.
     * @param alert the Alert which is temporarily set to the display; if <code>null</code>, then <code>nextDisplayable</code> is set immediately
     * @param nextDisplayable the Displayable to be set
     */
    public void switchDisplayable (Alert alert, Displayable nextDisplayable) {
        Display display = getDisplay();
        
            if (alert == null) {
                display.setCurrent(nextDisplayable);
            } else {
                // With an alert, MIDP shows the alert first and then moves to nextDisplayable once
                // the alert is dismissed.
                display.setCurrent(alert, nextDisplayable);
            }
    }
        
    /** Called by the system to indicated that a command has been invoked on a particular displayable.
     */        
    public void commandAction(Command command, Displayable displayable) {
        // The else-if chain covers the connection, list, start, report and summary forms, and
        // separate ifs after it cover the question and review forms. A displayable equals only one
        // form, so at most one branch runs.
        if (displayable == frmGrabarConexion) {
            if (command == cmdGrabarConexion) {
                ValidarConexion();
            } else if (command == cmdRegresarMenu) {
                switchDisplayable (null, getFrmPresentacion());
            }
        }else if (displayable == frmListaCuestionarios) {
            if (command==cmdRecargarLista){
                RecargarLista();
            }else if (command==cmdSeleccionarCuestionario){
                EscogerCuestionario();
            }
        }else if (displayable == frmPresentacion) {
            if (command==cmdContinuar){
                ProcesarMenu();
            }else if (command==cmdSalir){
                exitMIDlet();
            }
        }else if (displayable == frmReporte) {
            if (command==cmdRegresar){
                switchDisplayable (null, getFrmPresentacion());
            }else if (command==cmdRevisar){
                IniciarRevision();
            }
        }else if (displayable == frmResumen) {
            if (command==cmdIniciar){
                Iniciar();
            }
        }
        if (displayable == frmPregunta) {
            if (command == cmdAnterior) {
                Anterior();
                // Anterior has already rebuilt frmPregunta in place, so making it current again
                // keeps the updated contents on screen.
                switchDisplayable (null, getFrmPregunta());
            } else if (command == cmdSiguiente) {
                Siguiente();
                switchDisplayable (null, getFrmPregunta());
            }else if (command == cmdFinalizar) {
                // The answer to the last question is stored here because that screen has no Next
                // command, so Siguiente, which normally stores it, never runs there.
                int OpcionSeleccionada=getcigAlternativas().getSelectedIndex();
                ((question)miCuestionario.Listar().elementAt(NumeroPreguntaActual)).Marcar(OpcionSeleccionada);
                // Terminar fills in the counts before the report form is shown.
                Terminar();
                switchDisplayable (null, getFrmReporte());
            }
        }
        if (displayable ==frmRevision) {
            if (command==cmdAnterior){                     
                AnteriorRevision();
                switchDisplayable (null, getFrmRevision());
            }else if (command==cmdSiguiente){
                SiguienteRevision();
                switchDisplayable (null, getFrmRevision());
            }else if (command==cmdFinalizar) {                    
                    // Leaving the review goes back to the report as it stands; nothing is rescored
                    // because review navigation never calls Marcar.
                    switchDisplayable (null, getFrmReporte());
            }
        }
    }
        
    /**
     * The current selection is stored in the question before moving, so coming back to a question
     * restores that choice through AlternativaMarcada.
     */
    public void Siguiente(){
        int OpcionSeleccionada=getcigAlternativas().getSelectedIndex(); //Devuelve La Opcion Seleccionada
        ((question)miCuestionario.Listar().elementAt(NumeroPreguntaActual)).Marcar(OpcionSeleccionada); //Ingresamos la respuesta en la pregunta actual
        // The index stops at the last question. With 5 questions it can reach 4 at most, and a
        // further call only redraws question 4.
        if (NumeroPreguntaActual<miCuestionario.NumeroPreguntas()-1)
            NumeroPreguntaActual++;
        ActualizarPregunta();
    }
    /**
     * Mirror of Siguiente: it stores the current choice, then steps back but never below index 0.
     */
    public void Anterior(){
        int OpcionSeleccionada=getcigAlternativas().getSelectedIndex();
        ((question)miCuestionario.Listar().elementAt(NumeroPreguntaActual)).Marcar(OpcionSeleccionada);
        if (NumeroPreguntaActual>0)
            NumeroPreguntaActual--;
        ActualizarPregunta();
    }
    public void Terminar(){        
        // Wrong answers are total minus correct. For example, 10 questions with 7 correct shows 7
        // and 3.
        int localPreguntasCorrectas = miCuestionario.PreguntasCorrectas();
        getSiPreguntasCorrectas().setText(String.valueOf(localPreguntasCorrectas));
        getSiPreguntasErradas().setText(String.valueOf(miCuestionario.NumeroPreguntas()-localPreguntasCorrectas));
    }
    
    /**
     * Review navigation only moves the index and redraws; the stored answers are left untouched.
     */
    public void SiguienteRevision(){
        if (NumeroPreguntaActual<miCuestionario.NumeroPreguntas()-1)
            NumeroPreguntaActual++;
        ActualizarRevision();
    }    
    public void AnteriorRevision(){
        if (NumeroPreguntaActual>0)
            NumeroPreguntaActual--;
        ActualizarRevision();
    }
    
    public void ActualizarPregunta(){
        // The form is emptied before the shared text and choice items are appended again, because
        // an MIDP Item can belong to only one Form at a time.
        getFrmPregunta().deleteAll();
        objPreguntaActual=((question)miCuestionario.Listar().elementAt(NumeroPreguntaActual));
        // A new ImageItem is made for each question so that it shows that question's own image.
        imageItemImagenPregunta=new ImageItem("", objPreguntaActual.ImagenCuestionario(),Item.LAYOUT_DEFAULT,"<Imagen>");
        imageItemImagenPregunta.setLayout(ImageItem.LAYOUT_CENTER);
        getFrmPregunta().append(imageItemImagenPregunta);
        getSiTextoPregunta().setLabel(Lenguaje.getMessage("EtiquetaPregunta"));
        getSiTextoPregunta().setText(objPreguntaActual.Texto());
        int NumeroAlternativas=objPreguntaActual.CantidadAlternativas();
        // The shared choice group is emptied and refilled with this question's alternatives in
        // list order, so choice index i matches alternative i.
        getcigAlternativas().deleteAll();
        int i;
        String localTextoAlternativa = "";
        for (i = 0; i < NumeroAlternativas; i++) {
            localTextoAlternativa="";
            localTextoAlternativa=((choice)objPreguntaActual.Listar().elementAt(i)).Texto();
            getcigAlternativas().append(localTextoAlternativa, null);
        }
        getFrmPregunta().append(getSiTextoPregunta());
        // The answer stored earlier for this question becomes the selected entry.
        int iAlternativaMarcada=((question)miCuestionario.Listar().elementAt(NumeroPreguntaActual)).AlternativaMarcada();
        getcigAlternativas().setSelectedIndex(iAlternativaMarcada,true);        
        getFrmPregunta().append(getcigAlternativas());
        // The three ifs are not chained, so their order matters. Index 0 gets Next only, middle
        // indexes get Next and Back, and the last gets Back and Finish. With a single question,
        // index 0 is also the last, so the third check overrides the first and leaves Back and
        // Finish. Adding a command that is already present has no effect in MIDP.
        if (NumeroPreguntaActual==0){            
            getFrmPregunta().addCommand(getCmdSiguiente());
            getFrmPregunta().removeCommand(getCmdAnterior());
            getFrmPregunta().removeCommand(getCmdFinalizar());
        }if (NumeroPreguntaActual>0 && NumeroPreguntaActual<miCuestionario.NumeroPreguntas()-1){            
            getFrmPregunta().addCommand(getCmdSiguiente());
            getFrmPregunta().addCommand(getCmdAnterior());
            getFrmPregunta().removeCommand(getCmdFinalizar());
        }if (NumeroPreguntaActual==miCuestionario.NumeroPreguntas()-1){
            getFrmPregunta().removeCommand(getCmdSiguiente());
            getFrmPregunta().addCommand(getCmdAnterior());
            getFrmPregunta().addCommand(getCmdFinalizar());        
        }
    }
    /**
     * Uses the same layout as ActualizarPregunta, but each alternative carries an icon that shows
     * whether the stored choice was right.
     */
    public void ActualizarRevision(){
        String ImagenMostrar="";
        getFrmRevision().deleteAll();
        objPreguntaActual=((question)miCuestionario.Listar().elementAt(NumeroPreguntaActual));
        imageItemImagenPregunta=new ImageItem("", objPreguntaActual.ImagenCuestionario(),Item.LAYOUT_DEFAULT,"<Imagen>");
        imageItemImagenPregunta.setLayout(ImageItem.LAYOUT_CENTER);
        getFrmRevision().append(imageItemImagenPregunta);
        getSiTextoPregunta().setLabel(Lenguaje.getMessage("EtiquetaPregunta"));
        getSiTextoPregunta().setText(objPreguntaActual.Texto());
        int NumeroAlternativas=objPreguntaActual.CantidadAlternativas();
        getcigAlternativas().deleteAll();
        int i;
        // The marked index is compared with the correct index for each alternative in the loop
        // below.
        int iMarcada=objPreguntaActual.AlternativaMarcada();
        int iCorrecta=objPreguntaActual.AlternativaCorrecta();
        String localTextoAlternativa = "";
        for (i = 0; i < NumeroAlternativas; i++) {
            localTextoAlternativa="";
            // Each alternative starts blank, so only the marked one gets an icon. For example,
            // with marked 2 and correct 0, alternative 2 shows the wrong icon while 0 and 1 stay
            // blank.
            ImagenMostrar=ImagenBlanco;
            localTextoAlternativa=((choice)objPreguntaActual.Listar().elementAt(i)).Texto();
            if (i==iMarcada){
                if (i==iCorrecta){
                    ImagenMostrar=ImagenCorrecto;
                }else{
                    ImagenMostrar=ImagenIncorrecto;
                }
            }
            // The icon is loaded inside the append call. If loading throws IOException, the catch
            // skips the whole append, so that alternative is left out of the list.
            try{
                getcigAlternativas().append(localTextoAlternativa, Image.createImage(ImagenMostrar));
            }catch(IOException excepcion){
                
            }
        }
        getFrmRevision().append(getSiTextoPregunta());
        int iAlternativaMarcada=((question)miCuestionario.Listar().elementAt(NumeroPreguntaActual)).AlternativaMarcada();
        getcigAlternativas().setSelectedIndex(iAlternativaMarcada,true);
        getFrmRevision().append(getcigAlternativas());
        // Same command selection by position as on the question form, including the
        // single-question case.
        if (NumeroPreguntaActual==0){            
            getFrmRevision().addCommand(getCmdSiguiente());
            getFrmRevision().removeCommand(getCmdAnterior());
            getFrmRevision().removeCommand(getCmdFinalizar());
        }if (NumeroPreguntaActual>0 && NumeroPreguntaActual<miCuestionario.NumeroPreguntas()-1){            
            getFrmRevision().addCommand(getCmdSiguiente());
            getFrmRevision().addCommand(getCmdAnterior());
            getFrmRevision().removeCommand(getCmdFinalizar());
        }if (NumeroPreguntaActual==miCuestionario.NumeroPreguntas()-1){
            getFrmRevision().removeCommand(getCmdSiguiente());
            getFrmRevision().addCommand(getCmdAnterior());
            getFrmRevision().addCommand(getCmdFinalizar());        
        }
    }
    
    /**
     * Commands and items here are created on first request and cached in their fields.
     * commandAction depends on getting the same instance each time, because it compares them with
     * ==.
     */
    public Command getCmdSalir() {
        if (cmdSalir == null) {
            cmdSalir = new Command(Lenguaje.getMessage("etiquetaSalir"), Command.EXIT, 0);
        }
        return cmdSalir;
    }
    
    /** Returns an initizliad instance of frmPresentacion component.
     * @return the initialized component instance
     */
    public Form getFrmPresentacion() {
        if (frmPresentacion == null) {
           
           // The presentation form shows the logo item above the two-entry menu, with Exit and Ok
           // commands.
           frmPresentacion = new Form(Lenguaje.getMessage("etiquetaTitulo"), new Item[] { getImageItem(), getCigMenu() });
           frmPresentacion.addCommand(getCmdSalir());
           frmPresentacion.addCommand(getCmdContinuar());
           frmPresentacion.setCommandListener(this);
        }
        return frmPresentacion;
    }

    /** Returns an initizliad instance of cmdContinuar component.
     * @return the initialized component instance
     */
    public Command getCmdContinuar() {
        if (cmdContinuar == null) {
           // Unlike the other commands, this label is a fixed "Ok" and is not taken from Lenguaje.
           cmdContinuar = new Command("Ok", Command.OK, 1);
        }
        return cmdContinuar;
    }

    /** Returns an initizliad instance of imageItem component.
     * @return the initialized component instance
     */
    public ImageItem getImageItem() {
        if (imageItem == null) {
           // The layout flags center the logo and let it expand vertically, with a line break
           // after it so the menu starts on a new row.
           imageItem = new ImageItem("Desarrollado por ejemplosoft.example", getImage1(), Item.LAYOUT_CENTER | Item.LAYOUT_VCENTER | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_VEXPAND | Item.LAYOUT_2, "<Missing Image>");
        }
        return imageItem;
    }

    /** Returns an initizliad instance of cigMenu component.
     * @return the initialized component instance
     */
    public ChoiceGroup getCigMenu() {
        if (cigMenu == null) {
           cigMenu = new ChoiceGroup(Lenguaje.getMessage("EtiquetaMenu"), Choice.EXCLUSIVE);
           cigMenu.append(Lenguaje.getMessage("etiquetaIniciar"), null);
           cigMenu.append(Lenguaje.getMessage("EtiquetaConfigurar"), null);
           cigMenu.setLayout(Item.LAYOUT_CENTER|Item.LAYOUT_VCENTER|Item.LAYOUT_2);
           // For an EXCLUSIVE group, MIDP selects the first entry when no flag is true, so Start
           // is preselected.
           cigMenu.setSelectedFlags(new boolean[]{false,false});
        }
        return cigMenu;
    }
    /**
     * Menu index 0 is Start and index 1 is Configure, matching the order in which getCigMenu
     * appends them.
     */
    public void ProcesarMenu(){        
        int IndiceMenu = getCigMenu().getSelectedIndex();
        if (IndiceMenu==0){
            if (ConexionActivada){
                // The query takes the student and course from the saved mCodigoAlumno and
                // mCursoSN, not from the text fields.
                String strVariables="?"+Variable1+"="+mCodigoAlumno+"&"+Variable2+"="+mCursoSN;
                String strServidor="http://www."+mURLServidor+mDirectorioWeb+"curso/qlist.php";
                // A cached list is shown with no network call. Otherwise the loading form stays up
                // while Conexion runs, and the reply arrives in FuncionProxy under the "LISTQUIZ"
                // tag.
                if (mListaCuestionarios.equals("")){                         
                    switchDisplayable(null, getFrmCargando());
                    mConexion=new Conexion(this,strServidor+strVariables,"LISTQUIZ","");
                    mConexion.start();
                }else{
                    ListarCuestionarios(mListaCuestionarios);
                }
            }else{
                switchDisplayable (null, getFrmGrabarConexion());
            }
        }
        if (IndiceMenu==1){
            // The status line is cleared so that an old validation or network error does not show
            // on a fresh visit.
            getSitEstado().setText("");
            switchDisplayable (null, getFrmGrabarConexion());
        }
    }

    /** Returns an initizliad instance of frmGrabarConexion component.
     * @return the initialized component instance
     */
    public Form getFrmGrabarConexion() {
        if (frmGrabarConexion == null) {
           
           // The fields are filled from the saved values only when the form is first built. On
           // later visits they keep whatever was last typed.
           frmGrabarConexion = new Form(Lenguaje.getMessage("EtiquetaConexion"), new Item[] { getTxtURLServidor(), getTxtAliasServidor(), getTxtIDAlumno(), getTxtCursoSN(), getSitEstado() });
           frmGrabarConexion.addCommand(getCmdRegresarMenu());
           frmGrabarConexion.addCommand(getCmdGrabarConexion());
           frmGrabarConexion.setCommandListener(this);
            getTxtURLServidor().setString(mURLServidor);
            getTxtAliasServidor().setString(mAliasServidor);
            getTxtIDAlumno().setString(mCodigoAlumno);
            getTxtCursoSN().setString(mCursoSN);
        }
        return frmGrabarConexion;
    }
    
    /** Returns an initizliad instance of txtURLServidor component.
     * @return the initialized component instance
     */
    public TextField getTxtURLServidor() {
        if (txtURLServidor == null) {
            // Each text field accepts up to 32 characters of any kind.
            txtURLServidor = new TextField(Lenguaje.getMessage("etiquetaNombreServidor"), null, 32, TextField.ANY);
        }
        return txtURLServidor;
    }

    /** Returns an initizliad instance of txtAliasServidor component.
     * @return the initialized component instance
     */
    public TextField getTxtAliasServidor() {
        if (txtAliasServidor == null) {
            txtAliasServidor = new TextField(Lenguaje.getMessage("EtiquetaAliasServidor"), null, 32, TextField.ANY);
        }
        return txtAliasServidor;
    }

    /** Returns an initizliad instance of txtIDAlumno component.
     * @return the initialized component instance
     */
    public TextField getTxtIDAlumno() {
        if (txtIDAlumno == null) {
            txtIDAlumno = new TextField(Lenguaje.getMessage("EtiquetaIDAlumno"), null, 32, TextField.ANY);
        }
        return txtIDAlumno;
    }

    /** Returns an initizliad instance of sitEstado component.
     * @return the initialized component instance
     */
    public StringItem getSitEstado() {
        if (sitEstado == null) {
            sitEstado = new StringItem(Lenguaje.getMessage("etiquetaEstado"), null);
        }
        return sitEstado;
    }

    /** Returns an initizliad instance of cmdRegresarMenu component.
     * @return the initialized component instance
     */
    public Command getCmdRegresarMenu() {
        if (cmdRegresarMenu == null) {
            cmdRegresarMenu = new Command(Lenguaje.getMessage("etiquetaRegresar"), Command.BACK, 0);
        }
        return cmdRegresarMenu;
    }

    /** Returns an initizliad instance of cmdGrabarConexion component.
     * @return the initialized component instance
     */
    public Command getCmdGrabarConexion() {
        if (cmdGrabarConexion == null) {
            cmdGrabarConexion = new Command(Lenguaje.getMessage("EtiquetaGrabar"), Command.OK, 0);
        }
        return cmdGrabarConexion;
    }
    public void ValidarConexion(){
        // The validation query uses the values typed in the fields, not the saved ones. The saved
        // ones change only if GrabarConexion gets a result of 0.
        String strVariables="?"+Variable1+"="+getTxtIDAlumno().getString()+"&"+Variable2+"="+getTxtCursoSN().getString();
        String strVariablesActivacion="?url="+getTxtURLServidor().getString()+"&"+Variable1+"="+getTxtIDAlumno().getString()+"&"+Variable2+"="+getTxtCursoSN().getString();
        // The "/mq/" written here is the same segment as mDirectorioWeb, followed by the
        // validation script.
        String strServidor="http://www."+getTxtURLServidor().getString()+"/mq/validar.php";
        switchDisplayable(null, getFrmCargando());
        // The "VALIDATE" tag makes FuncionProxy pass the reply to GrabarConexion. The fourth
        // argument carries the url, student and course values as a separate query string.
        mConexion=new Conexion(this,strServidor+strVariables,"VALIDATE",strVariablesActivacion);
        mConexion.start();
    }
    public void ListarCuestionarios(String sListaCuestionarios){
        try{
            if (!sListaCuestionarios.equals("")){
                String sLinea="";
                // The form is emptied and the group appended again below, so the group appears
                // once and lists only the new names.
                getFrmListaCuestionarios().deleteAll();
                getCigCuestionarios().deleteAll();
                // Entries are separated by "|", so "q1|q2" gives the two choices q1 and q2.
                String[] cCuestionarios=cadena.split(sListaCuestionarios, "|");
                for (int i=0;i<cCuestionarios.length;i++){
                    sLinea=cCuestionarios[i];
                    getCigCuestionarios().append(sLinea, null);
                }
                getFrmListaCuestionarios().append(getCigCuestionarios());
                switchDisplayable(null, getFrmListaCuestionarios());
            }else{
                // A course with no quizzes shows the list empty, with its reload command.
                getCigCuestionarios().deleteAll();
                switchDisplayable(null, getFrmListaCuestionarios());
            }
        }catch(Exception ex){

        }  
    }
    /**
     * The reply must parse as an integer, and only 0 accepts the typed values. A reply of 3
     * returns to the form showing "Error de Validación:3" with an error sound. A non-numeric reply
     * throws, the throw is caught, and the screen is left as it was.
     */
    public void GrabarConexion(String sRespuesta){        
        try{
            int iResultado=Integer.parseInt(sRespuesta);
            if (iResultado==0 ){
                mURLServidor=getTxtURLServidor().getString();
                mAliasServidor=getTxtAliasServidor().getString();
                mCodigoAlumno=getTxtIDAlumno().getString();
                mCursoSN=getTxtCursoSN().getString();
                // The cached list belongs to the old settings, so the next start fetches it again.
                mListaCuestionarios="";
                // The new settings are kept only in memory here; GrabarPreferencias writes them to
                // the store when destroyApp runs.
                ConexionActivada=true;
                switchDisplayable (null, getFrmPresentacion());
            }else{
                switchDisplayable (null, getFrmGrabarConexion());
                getSitEstado().setText("Error de Validación:"+String.valueOf(iResultado));   
                Display display = getDisplay();
                AlertType.ERROR.playSound(display);
            }
        }catch(Exception ex){          
            
        }   
    }
    
    /**
     * Dispatches a network reply by the tag given to Conexion. Tags other than "VALIDATE" and
     * "LISTQUIZ" are ignored.
     */
    public void FuncionProxy(String fBuffer,String fIndicador){
        if (fIndicador.equals("VALIDATE")){
           GrabarConexion(fBuffer);
        }
        if (fIndicador.equals("LISTQUIZ")){
            // The list is cached before it is shown, so later starts show it without a fetch until
            // new settings clear it.
            mListaCuestionarios=fBuffer;
            ListarCuestionarios(fBuffer);
        }
    } 
    /**
     * The message argument is not shown; the user sees a fixed status text, hears an error sound
     * and lands on the connection form.
     */
    public void networkException(String MensajeError){
        getSitEstado().setText("Error de conexion");
        Display display = getDisplay();
        AlertType.ERROR.playSound(display);
        switchDisplayable (null, getFrmGrabarConexion());
    }
    /**
     * The loading form has no commands and no listener, so it stays up until a callback such as
     * FuncionProxy, networkException or CargarPreguntas switches away from it.
     */
    public Form getFrmCargando() {
        if (frmCargando == null) {
           frmCargando = new Form(Lenguaje.getMessage("EtiquetaCargando"), new Item[] { getImageItem1() });
        }
        return frmCargando;
    }
    public Form getFrmListaCuestionarios() {
        if (frmListaCuestionarios == null) {
           frmListaCuestionarios = new Form(Lenguaje.getMessage("EtiquetaListaCuestionarios"), new Item[] { getCigCuestionarios() });
           frmListaCuestionarios.addCommand(getCmdRecargarLista());
           frmListaCuestionarios.addCommand(getCmdSeleccionarCuestionario());
           frmListaCuestionarios.setCommandListener(this);
        }
        return frmListaCuestionarios;
    }
    public ChoiceGroup getCigCuestionarios() {
        if (cigCuestionarios == null) {
           cigCuestionarios = new ChoiceGroup(Lenguaje.getMessage("EtiquetaSeleccionarCuestionario"), Choice.EXCLUSIVE);
        }
        return cigCuestionarios;
    }
    public Command getCmdRecargarLista() {
        if (cmdRecargarLista == null) {
            // The reload command is of type BACK, so the device usually places it on its back key.
            cmdRecargarLista = new Command(Lenguaje.getMessage("EtiquetaRecargarLista"), Command.BACK, 0);
        }
        return cmdRecargarLista;
    }
    public Command getCmdSeleccionarCuestionario() {
        if (cmdSeleccionarCuestionario == null) {
            cmdSeleccionarCuestionario = new Command(Lenguaje.getMessage("etiquetaIniciar"), Command.OK, 0);
        }
        return cmdSeleccionarCuestionario;
    }
    /**
     * Always fetches from the server, ignoring the cache. The reply then replaces
     * mListaCuestionarios through FuncionProxy.
     */
    public void RecargarLista(){
        String strVariables="?"+Variable1+"="+mCodigoAlumno+"&"+Variable2+"="+mCursoSN;
        String strServidor="http://www."+mURLServidor+"/"+mDirectorioWeb+"curso/qlist.php";
        switchDisplayable(null, getFrmCargando());
        mConexion=new Conexion(this,strServidor+strVariables,"LISTQUIZ","");
        mConexion.start();        
    }
    
    /**
     * An empty list does nothing here, so there is always a selected index to read below.
     */
    public void EscogerCuestionario(){
        if (getCigCuestionarios().size()>0){   
           switchDisplayable(null, getFrmCargando());
           String strCuestionario=getCigCuestionarios().getString(getCigCuestionarios().getSelectedIndex());
           // The course code is lowercased. For example, course MAT1 and quiz q1 give a URL ending
           // in curso/mat1/q1.quiz.
           String urlCuestionario="http://www."+mURLServidor+"/"+mDirectorioWeb+"curso/"+mCursoSN.toLowerCase()+"/"+strCuestionario+".quiz";
           // The name is stored before the download starts so that CargarPreguntas can load the
           // same quiz by name later.
           sCuestionarioActual=strCuestionario;
            try{
                ConexionEspecial mDescargar=new ConexionEspecial(this,strCuestionario,urlCuestionario);
                mDescargar.start();   
            }catch(Exception ex){
                
            }             
        }
    }
    public Form getFrmResumen() {
        if (frmResumen == null) {
           // The summary shows the quiz name, the course and the number of questions, which
           // CargarPreguntas fills in.
           frmResumen = new Form(Lenguaje.getMessage("etiquetaTituloFormularioResumen"), new Item[] { getSiTituloCuestionario(), getSiNombreCurso(), getSiNumeroPreguntas() });
           frmResumen.addCommand(getCmdIniciar());
           frmResumen.setCommandListener(this);
        }
        return frmResumen;
    }
    /**
     * Starts the quiz at question 0. The review form is emptied first so that the shared text and
     * choice items are free to be appended to the question form.
     */
    public void Iniciar(){
        NumeroPreguntaActual=0;
        getFrmRevision().deleteAll();
        objPreguntaActual=((question)miCuestionario.Listar().elementAt(NumeroPreguntaActual));
        getSiTextoPregunta().setLabel(Lenguaje.getMessage("EtiquetaPregunta"));
        getSiTextoPregunta().setText(objPreguntaActual.Texto());
        int NumeroAlternativas=objPreguntaActual.CantidadAlternativas();
        getcigAlternativas().deleteAll();
        int i;
        String localTextoAlternaiva = "";
        // The alternatives are listed without a preselected stored answer, since the quiz object
        // was just loaded.
        for (i = 0; i < NumeroAlternativas; i++) {
            localTextoAlternaiva="";
            localTextoAlternaiva=((choice)objPreguntaActual.Listar().elementAt(i)).Texto();
            getcigAlternativas().append(localTextoAlternaiva, null);
        }
        getFrmPregunta().deleteAll();
        // The title is set on every start because getFrmPregunta sets it only when the form is
        // first created.
        getFrmPregunta().setTitle(Lenguaje.getMessage("etiquetaNombreCuestionario")+" "+miCuestionario.Nombre());
        imageItemImagenPregunta=new ImageItem("", objPreguntaActual.ImagenCuestionario(),Item.LAYOUT_DEFAULT,"<Missing Image>");
        imageItemImagenPregunta.setLayout(ImageItem.LAYOUT_CENTER);
        getFrmPregunta().append(imageItemImagenPregunta);
        getFrmPregunta().append(getSiTextoPregunta());
        getFrmPregunta().append(getcigAlternativas());
        // The first question gets Next only, in line with the rule in ActualizarPregunta. A quiz
        // with one question is redrawn by that method on the first navigation.
        getFrmPregunta().addCommand(getCmdSiguiente());
        getFrmPregunta().removeCommand(getCmdAnterior());
        getFrmPregunta().removeCommand(getCmdFinalizar());
        switchDisplayable(null, getFrmPregunta());        
    }
    /** Returns an initizliad instance of siTextoPregunta component.
     * @return the initialized component instance
     */
    public StringItem getSiTextoPregunta() {
        if (siTextoPregunta == null) {
            // The placeholder label and text are replaced before the item is first shown on either
            // form.
            siTextoPregunta = new StringItem("Titulo Pregunta:", "Texto Pregunta");
        }
        return siTextoPregunta;
    }
    
    public ChoiceGroup getcigAlternativas() {
        if (cigAlternativas == null) {
           // The two placeholder options are cleared by deleteAll before any question is drawn.
           cigAlternativas = new ChoiceGroup(Lenguaje.getMessage("etiquetaSeleccionarAlternativa"), Choice.EXCLUSIVE, new String[] { "Opcion1", "Opcion2" }, null);
           // Long alternatives wrap onto several lines instead of being cut off.
           cigAlternativas.setFitPolicy(Choice.TEXT_WRAP_ON);
        }
        return cigAlternativas;
    }
    public Form getFrmPregunta() {
        if (frmPregunta == null) {
           // The title is read from miCuestionario, so miCuestionario must already exist. Iniciar
           // sets it again for each quiz.
           String strTituloFormularioPregunta=Lenguaje.getMessage("etiquetaNombreCuestionario")+" "+miCuestionario.Nombre();
           frmPregunta = new Form(strTituloFormularioPregunta);
           frmPregunta.setCommandListener(this);
        }
        return frmPregunta;
    }
    public Command getCmdIniciar() {
        if (cmdIniciar == null) {
            cmdIniciar = new Command(Lenguaje.getMessage("etiquetaIniciar"), Command.OK, 0);
        }
        return cmdIniciar;
    }
    public StringItem getSiTituloCuestionario() {
        if (siTituloCuestionario == null) {
            siTituloCuestionario = new StringItem(Lenguaje.getMessage("etiquetaNombreCuestionario"), null);
        }
        return siTituloCuestionario;
    }
    public StringItem getSiNombreCurso() {
        if (siNombreCurso == null) {
            siNombreCurso = new StringItem(Lenguaje.getMessage("etiquetaNombreCurso"), null);
        }
        return siNombreCurso;
    }
    public StringItem getSiNumeroPreguntas() {
        if (siNumeroPreguntas == null) {
            siNumeroPreguntas = new StringItem(Lenguaje.getMessage("etiquetaCantidadPreguntas"), null);
        }
        return siNumeroPreguntas;
    }
    public Form getFrmRevision() {
        if (frmRevision == null) {
           // As with the question form, the title needs miCuestionario to be set, and
           // IniciarRevision sets it again for each quiz.
           String strTituloFormularioRevision=Lenguaje.getMessage("etiquetaRevisar")+": "+miCuestionario.Nombre();
           frmRevision = new Form(strTituloFormularioRevision);
           frmRevision.setCommandListener(this);
        }
        return frmRevision;
    }
    
    public Form getFrmReporte() {
        if (frmReporte == null) {
           // The report lists correct and wrong counts and a points item, with commands to return
           // to the menu or review the answers.
           frmReporte = new Form(Lenguaje.getMessage("etiquetaResultados"), new Item[] { getSiPreguntasCorrectas(), getSiPreguntasErradas(), getSiPuntuacion() });
           frmReporte.addCommand(getCmdRegresar());
           frmReporte.addCommand(getCmdRevisar());
           frmReporte.setCommandListener(this);
        }
        return frmReporte;
    }
    
    public StringItem getSiPreguntasCorrectas() {
        if (siPreguntasCorrectas == null) {
            siPreguntasCorrectas = new StringItem(Lenguaje.getMessage("etiquetaPreguntasCorrectas"), null);
        }
        return siPreguntasCorrectas;
    }    
    public StringItem getSiPreguntasErradas() {
        if (siPreguntasErradas == null) {
            siPreguntasErradas = new StringItem(Lenguaje.getMessage("etiquetaPreguntasIncorrectas"), null);
        }
        return siPreguntasErradas;
    }
    public StringItem getSiPuntuacion() {
        if (siPuntuacion == null) {
            siPuntuacion = new StringItem("Puntos", null);
        }
        return siPuntuacion;
    }
    public Command getCmdRegresar() {
        if (cmdRegresar == null) {
            cmdRegresar = new Command(Lenguaje.getMessage("etiquetaRegresar"), Command.BACK, 0);
        }
        return cmdRegresar;
    }
    public Command getCmdRevisar() {
        if (cmdRevisar == null) {
            cmdRevisar = new Command(Lenguaje.getMessage("etiquetaRevisar"), Command.OK, 0);
        }
        return cmdRevisar;
    }
    /**
     * Starts the review at question 0. The question form is emptied first so that the shared items
     * can be appended to the review form.
     */
    public void IniciarRevision(){
        NumeroPreguntaActual=0;
        String ImagenMostrar="";
        getFrmPregunta().deleteAll();
        objPreguntaActual=((question)miCuestionario.Listar().elementAt(NumeroPreguntaActual));
        getSiTextoPregunta().setLabel(Lenguaje.getMessage("EtiquetaPregunta"));
        getSiTextoPregunta().setText(objPreguntaActual.Texto());
        int NumeroAlternativas=objPreguntaActual.CantidadAlternativas();
        getcigAlternativas().deleteAll();
        int i;
        int iMarcada=objPreguntaActual.AlternativaMarcada();
        int iCorrecta=objPreguntaActual.AlternativaCorrecta();
        String localTextoAlternativa = "";
        for (i = 0; i < NumeroAlternativas; i++) {
            localTextoAlternativa="";
            ImagenMostrar=ImagenBlanco;
            localTextoAlternativa=((choice)objPreguntaActual.Listar().elementAt(i)).Texto();
            // Same icon rule as ActualizarRevision: only the marked alternative gets the right or
            // wrong icon.
            if (i==iMarcada){
                if (i==iCorrecta){
                    ImagenMostrar=ImagenCorrecto;
                }else{
                    ImagenMostrar=ImagenIncorrecto;
                }
            }
            try{
                getcigAlternativas().append(localTextoAlternativa, Image.createImage(ImagenMostrar));
            }catch(IOException excepcion){
                
            }
        }
        getFrmRevision().deleteAll();
        // The title is refreshed on each review because getFrmRevision sets it only when the form
        // is created.
        getFrmRevision().setTitle(Lenguaje.getMessage("etiquetaRevisar")+": "+miCuestionario.Nombre());
        imageItemImagenPregunta=new ImageItem("", objPreguntaActual.ImagenCuestionario(),Item.LAYOUT_DEFAULT,"<Imagen>");
        imageItemImagenPregunta.setLayout(ImageItem.LAYOUT_CENTER);
        getFrmRevision().append(imageItemImagenPregunta);
        getFrmRevision().append(getSiTextoPregunta());
        int iAlternativaMarcada=((question)miCuestionario.Listar().elementAt(NumeroPreguntaActual)).AlternativaMarcada();
        getcigAlternativas().setSelectedIndex(iAlternativaMarcada,true);        
        getFrmRevision().append(getcigAlternativas());
        // The first review screen gets Next only; the other commands are set by ActualizarRevision
        // as the user moves.
        getFrmRevision().addCommand(getCmdSiguiente());
        getFrmRevision().removeCommand(getCmdAnterior());
        getFrmRevision().removeCommand(getCmdFinalizar());
        switchDisplayable(null, getFrmRevision());        
        
    }
    /** Returns an initizliad instance of imageItem1 component.
     * @return the initialized component instance
     */
    public ImageItem getImageItem1() {
        if (imageItem1 == null) {
           imageItem1 = new ImageItem("", getImage2(), Item.LAYOUT_CENTER | Item.LAYOUT_VCENTER | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_VEXPAND | Item.LAYOUT_2, "<Missing Image>");
        }
        return imageItem1;
    }
    /**
     * If the logo cannot be loaded, the field stays null and loading is tried again on the next
     * call. The ImageItem then shows its alternate text instead.
     */
    public Image getImage1(){
        if (image1 == null) {
                try {
                    image1 = Image.createImage("/recursos/logo64x64.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return image1;
    }
    public Image getImage2(){        
        if (image2 == null) {
                try {
                    image2 = Image.createImage("/recursos/download2.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return image2;
    }
    public TextField getTxtCursoSN() {
        if (txtCursoSN == null) {
            txtCursoSN = new TextField(Lenguaje.getMessage("EtiquetaCursoSN"), null, 32, TextField.ANY);
        }
        return txtCursoSN;
    }
    public Command getCmdSiguiente() {
        if (cmdSiguiente == null) {
            cmdSiguiente = new Command(Lenguaje.getMessage("etiquetaAvanzar"), Command.SCREEN, 0);
        }
        return cmdSiguiente;
    }
    public Command getCmdAnterior() {
        if (cmdAnterior == null) {
            cmdAnterior = new Command(Lenguaje.getMessage("etiquetaRetroceder"), Command.BACK, 0);
        }
        return cmdAnterior;
    }
    public Command getCmdFinalizar() {
        if (cmdFinalizar == null) {
            cmdFinalizar = new Command(Lenguaje.getMessage("etiquetaTerminar"), Command.SCREEN, 0);
        }
        return cmdFinalizar;
    }
    
    /**
     * Builds a fresh questionlist and loads the quiz named by sCuestionarioActual. On success it
     * shows the summary; on failure it plays an error sound and returns to the start menu. Iniciar
     * resets the index to 0 before any question is shown.
     */
    public void CargarPreguntas(){ 
        NumeroPreguntaActual=1;
        miCuestionario=new questionlist();
        if (miCuestionario.CargarPreguntasRegistro(sCuestionarioActual)){
            // The summary is made current before its items are filled; they are updated while it
            // is on screen.
            switchDisplayable(null, getFrmResumen());
            getSiTituloCuestionario().setText(miCuestionario.Nombre());
            getSiNombreCurso().setText(miCuestionario.Curso());
            getSiNumeroPreguntas().setText(String.valueOf(miCuestionario.NumeroPreguntas()));        
        }else{
            Display display = getDisplay();
            AlertType.ERROR.playSound(display);
            switchDisplayable(null, getFrmPresentacion());
        }
    }
    
    /**
     * Opens the store on first use. If opening throws, the method returns null and opening is
     * tried again on the next call.
     */
    public Registro retonarPreferencias(){
        if (mPreferencias==null){
            try{
                mPreferencias=new Registro(mNombreRegistroPreferencias);
            }catch(Exception ex){
                
            }
        }
        return mPreferencias;
    }
    
    /** Returns the display instance.
     * @return the display instance.
     */
    public Display getDisplay () {
        // MIDP keeps one Display per MIDlet, so every call returns the same object.
        return Display.getDisplay(this);
    }
    /** Exits MIDlet.
     */
    public void exitMIDlet() {
        // The display is cleared first, then destroyApp saves the preferences, and only then is
        // the platform told that the MIDlet has ended.
        switchDisplayable (null, null);
        destroyApp(true);
        notifyDestroyed();
    }
    /**
     * On a resume, resumeMIDlet does nothing, so the screen that was current before the pause
     * stays on display.
     */
    public void startApp() {
        if (midletPaused) {
            
            resumeMIDlet ();
        }
        else {
            initialize ();
            startMIDlet ();
        }
        midletPaused = false;
    }
    public void pauseApp() {
        midletPaused = true;
    }
    /**
     * Preferences are saved whatever the value of unconditional, both on exit from the menu and
     * when the platform ends the MIDlet.
     */
    public void destroyApp(boolean unconditional) {
        GrabarPreferencias();
    }
    /**
     * Writes the same five keys that CargarPreferencias reads. The cached quiz list is stored too,
     * so the next run can show it without a fetch.
     */
    public void GrabarPreferencias(){
        retonarPreferencias().put("url", mURLServidor);
        retonarPreferencias().put("alias", mAliasServidor);
        retonarPreferencias().put("userid", mCodigoAlumno);
        retonarPreferencias().put("listquiz",mListaCuestionarios);
        retonarPreferencias().put("coursesn", mCursoSN);
        // Only the final save is guarded; an exception there is dropped and the exit goes on.
        try{
            retonarPreferencias().save();
        }catch(Exception ex){

        }
    }
}
