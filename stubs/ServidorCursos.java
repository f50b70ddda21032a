// Stand-in for the two web servers movilquiz talks to, which can't be had here: the school's quiz server
// (validar.php, curso/qlist.php, curso/COURSE/QUIZ.quiz and .quiz.img, read from DATA_FOLDER/curso/COURSE/)
// and the activation server, a licence check whose stand-in always refuses (it answers 2 to everything).
// The app reaches it as its HTTP proxy: java stubs/ServidorCursos.java PORT DATA_FOLDER
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ServidorCursos
{
    private static final String HOST_ACTIVACION = "www.quizvalidator.example";

    public static HttpServer iniciar(int puerto, File datos) throws IOException
    {
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        servidor.createContext("/", intercambio -> responder(intercambio, datos));
        servidor.start();
        return servidor;
    }

    private static void responder(HttpExchange intercambio, File datos) throws IOException
    {
        String host = intercambio.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
        String ruta = intercambio.getRequestURI().getPath().replaceAll("/+", "/");
        Map<String, String> variables = new HashMap<>();
        String consulta = intercambio.getRequestURI().getQuery();
        for (String par : consulta == null ? new String[0] : consulta.split("&"))
        {
            String[] partes = par.split("=", 2);
            variables.put(partes[0], partes.length > 1 ? partes[1] : "");
        }
        File curso = new File(datos, "curso/" + variables.getOrDefault("cursosn", "").toLowerCase());
        byte[] cuerpo;
        if (host.equals(HOST_ACTIVACION))
        {
            cuerpo = "2".getBytes();
        }
        else if (ruta.equals("/mq/validar.php"))
        {
            File alumnos = new File(curso, "alumnos.txt");
            boolean inscrito = alumnos.isFile() && Files.readAllLines(alumnos.toPath()).contains(variables.get("usuario"));
            cuerpo = (inscrito ? "0" : "1").getBytes();
        }
        else if (ruta.equals("/mq/curso/qlist.php"))
        {
            String[] nombres = curso.list((carpeta, nombre) -> nombre.endsWith(".quiz"));
            nombres = nombres == null ? new String[0] : nombres;
            for (int i = 0; i < nombres.length; i++)
            {
                nombres[i] = nombres[i].substring(0, nombres[i].length() - ".quiz".length());
            }
            Arrays.sort(nombres);
            cuerpo = String.join("|", nombres).getBytes(StandardCharsets.UTF_8);
        }
        else
        {
            File archivo = new File(datos, ruta.replaceFirst("^/mq/", ""));
            if (!ruta.startsWith("/mq/curso/") || !archivo.isFile())
            {
                intercambio.sendResponseHeaders(404, -1);
                intercambio.close();
                return;
            }
            cuerpo = Files.readAllBytes(archivo.toPath());
        }
        intercambio.sendResponseHeaders(200, cuerpo.length == 0 ? -1 : cuerpo.length);
        try (OutputStream salida = intercambio.getResponseBody())
        {
            salida.write(cuerpo);
        }
    }

    public static void main(String[] args) throws IOException
    {
        iniciar(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("ServidorCursos en 127.0.0.1:" + args[0]);
    }
}
