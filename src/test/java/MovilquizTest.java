/*
 * Runs movilquiz end to end in MicroEmulator's headless mode. Before each test, a local HTTP
 * server reading the data folder is started and set as the JVM's HTTP proxy, and the MIDlet is
 * launched and awaited on its title screen. Tests drive screens by setting widgets through the
 * app's getters and calling commandAction directly, then poll the current Displayable for up to
 * ten seconds. Helpers build on each other: elegirMenu, llenarConexion, activar,
 * abrirCuestionario. reiniciar restarts the MIDlet in the same emulator, often after stopping the
 * server, to check what the app kept in its record stores.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import talrador.movilquiz;

// Drives movilquiz in MicroEmulator's headless mode, with stubs/ServidorCursos as the app's HTTP proxy.
public class MovilquizTest
{
    private HttpServer servidor;
    private movilquiz app;

    @Before
    public void iniciarApp() throws Exception
    {
        // Port 0 lets the system pick a free port, which is read back on the next lines.
        servidor = ServidorCursos.iniciar(0, new File("stubs/datos"));
        // Every HTTP request the app makes goes to the local server whatever host it names, and
        // the server tells the school and the activation host apart by the Host header. The proxy
        // is set before the MIDlet starts, so its first request already uses it.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(servidor.getAddress().getPort()));
        // Taken before launching so esperarApp can tell the new instance from one an earlier test
        // left registered.
        Object anterior = MIDletBridge.getCurrentMIDlet();
        // Record stores are kept in memory, and the tests that restart rely on them surviving
        // reiniciar within the same run.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "talrador.movilquiz"});
        esperarApp(anterior);
    }

    @After
    public void salir()
    {
        app.exitMIDlet();
        servidor.stop(0);
    }

    private Displayable actual()
    {
        return Display.getDisplay(app).getCurrent();
    }

    private void esperar(BooleanSupplier condicion) throws InterruptedException
    {
        // Ten-second limit, checked every 20 ms.
        long limite = System.currentTimeMillis() + 10000;
        while (!condicion.getAsBoolean() && System.currentTimeMillis() < limite)
        {
            Thread.sleep(20);
        }
        // The condition is evaluated once more, so a timeout fails the test instead of falling
        // through.
        assertTrue(condicion.getAsBoolean());
    }

    private void esperar(Displayable pantalla) throws InterruptedException
    {
        // Identity check: the app must show that very screen object.
        esperar(() -> actual() == pantalla);
    }

    private void elegirMenu(int opcion)
    {
        // Index 0 is "Iniciar" and 1 is "Configurar", as the first test asserts.
        app.getCigMenu().setSelectedIndex(opcion, true);
        // Acts as if Ok was pressed on the title screen with that item chosen.
        app.commandAction(app.getCmdContinuar(), app.getFrmPresentacion());
    }

    private void llenarConexion(String alumno)
    {
        // Only types into the connection form. Nothing is saved until a test presses Grabar or
        // calls FuncionProxy.
        elegirMenu(1);
        app.getTxtURLServidor().setString("colegio.example");
        app.getTxtAliasServidor().setString("Colegio");
        app.getTxtIDAlumno().setString(alumno);
        app.getTxtCursoSN().setString("MAT101");
    }

    // The activation check stays in force: the test hands the app the accepted reply itself.
    private void activar(String curso) throws InterruptedException
    {
        llenarConexion("ana");
        // Replaces the MAT101 typed by llenarConexion. The course picks the quizzes listed: BIO101
        // none, FIS101 one, MAT101 two.
        app.getTxtCursoSN().setString(curso);
        app.FuncionProxy("0", "VALIDATE");
        esperar(app.getFrmPresentacion());
    }

    private void esperarLista() throws InterruptedException
    {
        // Counting items in the same condition keeps waiting until both names are present, not
        // just until the form is current.
        esperar(() -> actual() == app.getFrmListaCuestionarios() && app.getCigCuestionarios().size() == 2);
        assertEquals("algebra", app.getCigCuestionarios().getString(0));
        assertEquals("geometria", app.getCigCuestionarios().getString(1));
    }

    // The MIDlet starts on another thread: wait for the new one to show its title screen.
    private void esperarApp(Object anterior) throws InterruptedException
    {
        // The instanceof check also rejects a null or foreign MIDlet while the launch thread is
        // still starting.
        esperar(() -> MIDletBridge.getCurrentMIDlet() != anterior && MIDletBridge.getCurrentMIDlet() instanceof movilquiz);
        app = (movilquiz) MIDletBridge.getCurrentMIDlet();
        esperar(app.getFrmPresentacion());
    }

    // The host ends the running MIDlet (destroyApp) and starts it again.
    private void reiniciar() throws InterruptedException
    {
        // The running instance becomes the one to wait past.
        Object anterior = app;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        esperarApp(anterior);
    }

    private void abrirCuestionario(int indice) throws InterruptedException
    {
        // MAT101 lists "algebra" then "geometria", so indice 0 opens algebra and 1 opens
        // geometria.
        activar("MAT101");
        elegirMenu(0);
        esperarLista();
        app.getCigCuestionarios().setSelectedIndex(indice, true);
        app.commandAction(app.getCmdSeleccionarCuestionario(), app.getFrmListaCuestionarios());
        esperar(app.getFrmResumen());
    }

    private static List<String> comandos(Displayable pantalla) throws Exception
    {
        // Displayable's getCommands is called by reflection, with access checks off, to read the
        // commands attached to a screen.
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        List<String> etiquetas = new ArrayList<>();
        for (Object comando : (Vector<?>) getCommands.invoke(pantalla))
        {
            etiquetas.add(((Command) comando).getLabel());
        }
        // Natural order makes comparisons independent of the order commands were added, e.g. "Ok"
        // before "Salir".
        etiquetas.sort(null);
        return etiquetas;
    }

    private static List<Integer> colores(ChoiceGroup alternativas)
    {
        List<Integer> resultado = new ArrayList<>();
        int[] pixel = new int[1];
        for (int i = 0; i < alternativas.size(); i++)
        {
            // Reads the top-left pixel of each alternative's image.
            alternativas.getImage(i).getRGB(pixel, 0, 1, 0, 0, 1, 1);
            // The mask drops the alpha byte, so a pixel 0xFF00A000 compares as 0x00A000.
            resultado.add(pixel[0] & 0xFFFFFF);
        }
        return resultado;
    }

    @Test
    public void inicioMuestraLogoYMenuYSinConexionPideLaConexion() throws Exception
    {
        Form presentacion = app.getFrmPresentacion();
        assertNotNull(((ImageItem) presentacion.get(0)).getImage());
        ChoiceGroup menu = (ChoiceGroup) presentacion.get(1);
        assertEquals(Arrays.asList("Iniciar", "Configurar"), Arrays.asList(menu.getString(0), menu.getString(1)));
        assertEquals(Arrays.asList("Ok", "Salir"), comandos(presentacion));
        // With no saved connection, Iniciar leads to the connection form.
        elegirMenu(0);
        esperar(app.getFrmGrabarConexion());
    }

    @Test
    public void activacionRechazaAlAlumnoInscritoYNoSeGuardaNada() throws Exception
    {
        llenarConexion("ana");
        app.commandAction(app.getCmdGrabarConexion(), app.getFrmGrabarConexion());
        // ana is enrolled, so the school check passes, and the status shows the activation host's
        // refusal code 2.
        esperar(() -> "Error de Validación:2".equals(app.getSitEstado().getText()));
        esperar(app.getFrmGrabarConexion());
        // A student not in the course is refused by the school, before the activation server is asked.
        app.getTxtIDAlumno().setString("pedro");
        app.commandAction(app.getCmdGrabarConexion(), app.getFrmGrabarConexion());
        esperar(() -> "Error de Validación:1".equals(app.getSitEstado().getText()));
        app.commandAction(app.getCmdRegresarMenu(), app.getFrmGrabarConexion());
        esperar(app.getFrmPresentacion());
        // Both refusals left nothing stored, so Iniciar still asks for the connection.
        elegirMenu(0);
        esperar(app.getFrmGrabarConexion());
    }

    @Test
    public void sinServidorTerminaEnLaConexionConError() throws Exception
    {
        // With the server down, saving must end in a connection error shown on the same form.
        servidor.stop(0);
        llenarConexion("ana");
        app.commandAction(app.getCmdGrabarConexion(), app.getFrmGrabarConexion());
        esperar(() -> "Error de conexion".equals(app.getSitEstado().getText()));
        esperar(app.getFrmGrabarConexion());
    }

    @Test
    public void listaSeDescargaYAlVolverSeMuestraSinPedirla() throws Exception
    {
        // A course with no quizzes gets an empty list, which is shown as such.
        activar("BIO101");
        elegirMenu(0);
        esperar(app.getFrmListaCuestionarios());
        assertEquals(0, app.getCigCuestionarios().size());
        activar("MAT101");
        elegirMenu(0);
        esperarLista();
        // With the server stopped, the list shown after restart can only come from what the app
        // stored.
        servidor.stop(0);
        reiniciar();
        elegirMenu(0);
        esperarLista();
    }

    @Test
    public void salirGuardaLaConexionYRecargarPideLaListaConElla() throws Exception
    {
        activar("MAT101");
        // Salir on the title screen saves the connection, so after restart Iniciar goes straight
        // to the list.
        app.commandAction(app.getCmdSalir(), app.getFrmPresentacion());
        reiniciar();
        elegirMenu(0);
        esperarLista();
        app.getCigCuestionarios().setSelectedIndex(1, true);
        // Selecting index 1 first shows the reload resets the selection to 0, and esperarLista
        // then checks that the same two names were fetched again.
        app.commandAction(app.getCmdRecargarLista(), app.getFrmListaCuestionarios());
        esperar(() -> actual() == app.getFrmListaCuestionarios() && app.getCigCuestionarios().getSelectedIndex() == 0);
        esperarLista();
    }

    @Test
    public void cuestionarioSeDescargaYLuegoSeCargaDelRegistro() throws Exception
    {
        // Before any activation, the select-quiz command leaves the title screen current, checked
        // at once with no wait.
        app.commandAction(app.getCmdSeleccionarCuestionario(), app.getFrmListaCuestionarios());
        assertSame(app.getFrmPresentacion(), actual());
        // A quiz with no pictures comes with an empty .img.
        activar("FIS101");
        elegirMenu(0);
        // FIS101 has one quiz, so the command is sent without choosing an item.
        esperar(() -> actual() == app.getFrmListaCuestionarios() && app.getCigCuestionarios().size() == 1);
        app.commandAction(app.getCmdSeleccionarCuestionario(), app.getFrmListaCuestionarios());
        esperar(app.getFrmResumen());
        assertEquals("Fisica", app.getSiTituloCuestionario().getText());
        // This quiz and its pictures come without Content-Length, as a chunked reply.
        servidor.createContext("//mq/curso/mat101/geometria.quiz", intercambio -> {
            byte[] cuerpo = Files.readAllBytes(Paths.get("stubs/datos", intercambio.getRequestURI().getPath().substring(4)));
            // A length of 0 makes HttpServer send the body chunked, with no Content-Length header.
            intercambio.sendResponseHeaders(200, 0);
            try (OutputStream salida = intercambio.getResponseBody())
            {
                salida.write(cuerpo);
            }
        });
        abrirCuestionario(1);
        assertEquals(Arrays.asList("Geometria", "MAT101", "2"), Arrays.asList(app.getSiTituloCuestionario().getText(),
                app.getSiNombreCurso().getText(), app.getSiNumeroPreguntas().getText()));
        // The quiz must now load from the record store, since the server is stopped before the
        // restart.
        servidor.stop(0);
        reiniciar();
        elegirMenu(0);
        esperarLista();
        app.getCigCuestionarios().setSelectedIndex(1, true);
        app.commandAction(app.getCmdSeleccionarCuestionario(), app.getFrmListaCuestionarios());
        esperar(app.getFrmResumen());
        assertEquals("Geometria", app.getSiTituloCuestionario().getText());
    }

    @Test
    public void cuestionarioGuardaLasMarcasYCuentaLasRespuestas() throws Exception
    {
        abrirCuestionario(0);
        Form pregunta = app.getFrmPregunta();
        app.commandAction(app.getCmdIniciar(), app.getFrmResumen());
        esperar(pregunta);
        assertNotNull(((ImageItem) pregunta.get(0)).getImage());
        assertEquals("Cuanto es 2+2?", app.getSiTextoPregunta().getText());
        assertEquals(3, app.getcigAlternativas().size());
        // The first question offers only Siguiente.
        assertEquals(Arrays.asList("Siguiente"), comandos(pregunta));
        app.getcigAlternativas().setSelectedIndex(1, true);
        app.commandAction(app.getCmdSiguiente(), pregunta);
        assertEquals("Cuanto es 7-5?", app.getSiTextoPregunta().getText());
        // The second question's picture is 100 pixels wide.
        assertEquals(100, ((ImageItem) pregunta.get(0)).getImage().getWidth());
        app.getcigAlternativas().setSelectedIndex(1, true);
        // The choice on the second question must survive going back and coming forward again.
        app.commandAction(app.getCmdAnterior(), pregunta);
        assertEquals(1, app.getcigAlternativas().getSelectedIndex());
        app.commandAction(app.getCmdSiguiente(), pregunta);
        assertEquals(1, app.getcigAlternativas().getSelectedIndex());
        app.commandAction(app.getCmdSiguiente(), pregunta);
        // The last question replaces Siguiente with Terminar.
        assertEquals(Arrays.asList("Anterior", "Terminar"), comandos(pregunta));
        app.getcigAlternativas().setSelectedIndex(2, true);
        app.commandAction(app.getCmdFinalizar(), pregunta);
        esperar(app.getFrmReporte());
        // The answers chosen were 1, 1 and 2, and two of them count as correct.
        assertEquals("2", app.getSiPreguntasCorrectas().getText());
        assertEquals("1", app.getSiPreguntasErradas().getText());
    }

    @Test
    public void revisionMarcaLaRespuestaComoCorrectaOIncorrecta() throws Exception
    {
        abrirCuestionario(1);
        app.commandAction(app.getCmdIniciar(), app.getFrmResumen());
        app.getcigAlternativas().setSelectedIndex(0, true);
        app.commandAction(app.getCmdSiguiente(), app.getFrmPregunta());
        app.getcigAlternativas().setSelectedIndex(0, true);
        app.commandAction(app.getCmdFinalizar(), app.getFrmPregunta());
        app.commandAction(app.getCmdRevisar(), app.getFrmReporte());
        esperar(app.getFrmRevision());
        // Both answers were 0. In review, question one's chosen alternative is green (0x00A000)
        // and the other is white.
        assertEquals(Arrays.asList(0x00A000, 0xFFFFFF), colores(app.getcigAlternativas()));
        app.commandAction(app.getCmdSiguiente(), app.getFrmRevision());
        // Question two's chosen alternative is red (0xC80000), and its other two are white.
        assertEquals(Arrays.asList(0xC80000, 0xFFFFFF, 0xFFFFFF), colores(app.getcigAlternativas()));
        app.commandAction(app.getCmdFinalizar(), app.getFrmRevision());
        esperar(app.getFrmReporte());
        // One correct out of two, matching the colours above.
        assertEquals("1", app.getSiPreguntasCorrectas().getText());
        app.commandAction(app.getCmdRegresar(), app.getFrmReporte());
        esperar(app.getFrmPresentacion());
    }
}
