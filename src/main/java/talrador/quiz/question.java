package talrador.quiz;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public interface question
{
    // Obtiene el titulo de la pregunta
    public String Titulo();

    // Obtiene el texto de la pregunta
    public String Texto();

    // Obtiene el número de orden de la pregunta
    public int Numero();

    // Agrega una alternativa a la pregunta
    public void agregar(choice Alternativa);

    // Obtiene el vector con las alternativas de la pregunta
    public Vector Listar();

    // Obtiene la cantidad de alternativas de la pregunta
    public int CantidadAlternativas();

    // Marca una alternativa de la pregunta
    public void Marcar(int i);

    // Obtiene el número de orden de la alternativa marcada por el usuario.
    public int AlternativaMarcada();

    // Obtiene el número de orden de la alternativa correcta
    public int AlternativaCorrecta();

    // Obtiene la imagen de la pregunta
    public Image ImagenCuestionario();

}
